/*
 * Handles broadcasts from the push SDK and, for pass-through messages, opens the matching screen
 * of the app. onReceive reads the integer "action" extra, and only action 10001 is handled; any
 * other value falls out of the switch untouched. For that action it first sends a receipt for the
 * message back to the push service, then checks for a stored user profile. Without a profile it
 * opens the login screen and stops; with one it parses the payload as JSON and picks a screen from
 * its "pageCode" field, or opens the home screen when no payload came.
 */
package com.evrinix.familydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.bean.ConsultResultDetail;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsDetailActivity;
import com.evrinix.familydoctor.companyserver.ServeListActivity;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.mine.MyCouponListActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Values of the payload's "pageCode" field; each selects one target screen in onReceive.
     */
    private static final String CODE_ONE = "1";
    private static final String CODE_TWO = "2";
    private static final String CODE_THREE = "3";
    private static final String CODE_FOUR = "4";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            // getInt returns 0 when "action" is absent, so such broadcasts are logged and then
            // ignored by the switch.
            Log.d("PushReceiver", "onReceive() action=" + bundle.getInt("action"));

            switch (bundle.getInt("action")) {

                // 获取透传（payload）数据
                case 10001: {

                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");
                    // Task and message ids identify this push to the service and are passed back
                    // unchanged in the receipt below.
                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");

                    // 第三方回执调用接口
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                    LogUtils.e("第三方回执接口调用" + (result ? "成功" : "失败"));
                    // An empty stored profile JSON means no signed-in user, so the login screen
                    // opens instead of any payload target and the payload is dropped.
                    String userData = SharedPreferencesUtils.getUserinfoJson(context.getApplicationContext());
                    if (StringUtils.isEmpty(userData)) {
                        Intent intent1 = new Intent(context, LoginActivity.class);
                        // A receiver's Context is not an Activity, so each start in this method
                        // needs FLAG_ACTIVITY_NEW_TASK or Android refuses to launch the activity.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                        return;
                    }

                    if (payload != null) {
                        // The bytes are decoded with the platform default charset.
                        String data = new String(payload);
                        LogUtils.e("PushReceiver", "receiver payload : " + data);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data);
                            // optString returns "" when pageCode is missing, so a payload without
                            // it, or with any code other than 1 to 4, opens nothing.
                            if (CODE_ONE.equals(object.optString("pageCode"))) {
                                Intent intent1 = new Intent(context, ConsultRecordsActivity.class);
                                // isBackHome is passed as true to each of the four payload-driven
                                // targets.
                                intent1.putExtra("isBackHome", true);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (CODE_TWO.equals(object.optString("pageCode"))) {
                                Intent intent1 = new Intent(context, ServeListActivity.class);
                                intent1.putExtra("isBackHome", true);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (CODE_THREE.equals(object.optString("pageCode"))) {
                                Intent intent1 = new Intent(context, MyCouponListActivity.class);
                                intent1.putExtra("isBackHome", true);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else if (CODE_FOUR.equals(object.optString("pageCode"))) {
                                Intent intent1 = new Intent(context, ConsultRecordsDetailActivity.class);
                                ConsultResultDetail consultResultDetail = new ConsultResultDetail();
                                // Code 4 carries ids rather than a full record: the detail is
                                // built with isNUll set, and only inqueryId and recipeId are
                                // filled from the payload, each "" if absent.
                                consultResultDetail.isNUll = true;
                                consultResultDetail.inqueryId = object.optString("inqueryId");
                                consultResultDetail.recipeId = object.optString("recipeId");
                                intent1.putExtra("isBackHome", true);
                                intent1.putExtra("mdetail", consultResultDetail);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is only printed, and no screen opens.
                            e.printStackTrace();
                        }
                    } else {
                        // A 10001 broadcast without payload bytes falls back to the home screen.
                        Intent intent1 = new Intent(context, HomeSildMenuActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                }


                break;
            }
        }
    }
}
