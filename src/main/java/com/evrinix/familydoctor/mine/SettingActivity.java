/*
 * Settings screen: a push toggle that follows the push SDK's own on/off state and reports every
 * change to the server, a customer-service row that opens the dialer, a hidden build-info dialog
 * reached by tapping the header, and a logout confirmation that clears stored data and returns to
 * login. The remaining do* methods log an analytics event and open feedback, version info, the
 * user agreement page or the info list. Back from the header or the system key goes through
 * onBack, which logs an event after the base handling.
 */
package com.evrinix.familydoctor.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.records.InfoListActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.mine.net.SettingRelativeNetHelper;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.PackageUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.Utily;

import java.util.HashMap;

/**
 *
 * <p>Title: SettingActivity</p>
 * <p>Description: 设置页面</p>
 */

public class SettingActivity extends BaseActivity {
    /**
     * Disabled while a push-status request is in flight and enabled again when the response
     * listener runs.
     */
    private ToggleButton mToggleButton;

    private SettingRelativeNetHelper mSettingRelativeNetHelper;

    private SetPushStatusListener mSetPushStatusListener;
    private TextView tv_phoneNumber;
    private RelativeLayout rl_phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_settings);
        setHeaderTitle("设置");
        rl_phoneNumber = (RelativeLayout) findViewById(R.id.rl_phoneNubmer);
        tv_phoneNumber = (TextView)findViewById(R.id.tv_phoneNumber);

        mToggleButton = (ToggleButton) findViewById(R.id.tb_top);
        view_bottom = findViewById(R.id.view_bottom);
        doToggleButtonLogic();

        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        setHeaderListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Hidden tap counter: the first tap schedules a reset in 4 seconds, taps one to
                // six only count, and a seventh tap before the reset shows the version, channel
                // and test-code dialog and sets the count back to 0.
                if(clickCount < 6) {
                    clickCount ++;
                    if(clickCount == 1) {
                        mHandler.sendEmptyMessageDelayed(SET_CLICK_COUNT_NULL, 4000);
                    }
                } else {
                    clickCount = 0;
                    PublicDialogUtils.getInstance().showOneButtonAlertDialog("", "VerCode:"+PackageUtils.getVersionCode()+
                            "\nVername:"+PackageUtils.getVersionName() + "\nUmengKey:"+ PackageUtils.getUMengAppKey(SettingActivity.this)
                            + "\nChannel:"+PackageUtils.getUmengChannel(SettingActivity.this)
                            +"\nTestCode:"+PackageUtils.getTestCode(SettingActivity.this), SettingActivity.this, "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                        }
                    });
                }
            }
        });
        doContactCustomerServiceLogic();
    }

    private int clickCount = 0;

    /**
     * Message code the handler checks to reset the tap counter.
     */
    private static final int SET_CLICK_COUNT_NULL = 2;

    /**
     * Built in a field initializer, so it is bound to the thread that creates the activity; its
     * only job is to zero clickCount when the delayed reset message arrives.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SET_CLICK_COUNT_NULL) {
                clickCount = 0;
            }
        }
    };

    private void doContactCustomerServiceLogic() {
        final String phoneNumber = SharedPreferencesUtils.getServiceNumber(this);
        // With no stored number the row keeps its layout text and gets no click listener.
        if(TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        tv_phoneNumber.setText(phoneNumber);
        rl_phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber(phoneNumber);
            }
        });
    }

    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL with a tel: URI opens a dialer with the number filled in; it does not place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        /* 带特定动作类型的Intent，可用运用来 检测 是否有活动可以响应 */
        if (intent.resolveActivity(this.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private View view_bottom;

    /**
     * 设置是否推送
     */
    private void doToggleButtonLogic() {
        // The switch starts from the SDK's current state, and it is set before the listener is
        // attached, so this first setChecked sends no server request.
        if(PushManager.getInstance().isPushTurnedOn(getApplicationContext())){
            mToggleButton.setChecked(true);
        }else{
            mToggleButton.setChecked(false);
        }
        mToggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user change first turns the SDK's push on or off locally, then sends the
                // new state to the server.
                MobclickAgent.onEvent(SettingActivity.this, "set_yz_push");
                if (isChecked) {
                    // 打开个推SDK服务
                    PushManager.getInstance().turnOnPush(getApplicationContext());
                    doSetServePushStatus(true);
                } else {
                    // 关闭个推SDK服务
                    PushManager.getInstance().turnOffPush(getApplicationContext());
                    doSetServePushStatus(false);
                }
            }
        });
    }

    /**
     * Disables the toggle and shows a progress dialog until onUpdate runs, which keeps the user
     * from firing a second switch request meanwhile. The net helper and listener are created on
     * first use and reused for later calls.
     */
    private synchronized void doSetServePushStatus(boolean switch_flag) {
        if (mToggleButton != null) {
            mToggleButton.setEnabled(false);
        }
        ProgressViewDialog.show(getSupportFragmentManager(), true);
        if(mSettingRelativeNetHelper == null) {
            mSettingRelativeNetHelper = new SettingRelativeNetHelper();
        }
        if(mSetPushStatusListener == null) {
            mSetPushStatusListener = new SetPushStatusListener();
        }
        HashMap<String,Object> parameters = SettingRelativeNetHelper.publicParameters();
        // The request sends type "1" with switch_flag as the integer 1 for on or 0 for off, added
        // to the helper's common parameters.
        parameters.put("type", "1");
        if(switch_flag) {
            parameters.put("switch_flag", 1 );
        } else {
            parameters.put("switch_flag", 0 );
        }

        mSettingRelativeNetHelper.setPushListener(mSetPushStatusListener);
        mSettingRelativeNetHelper.sendSwitchRequest(this, parameters);
    }

    /**
     * 控制是否推送
     *
     */
    public class SetPushStatusListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // The toggle is re-enabled and the progress dialog dismissed whatever the response
            // holds, including a null response.
            if (mToggleButton != null) {
                mToggleButton.setEnabled(true);
            }
            ProgressViewDialog.dismissDialog();
            if(!ActivityUtils.isActivityDestory(SettingActivity.this) && data != null && data.getRet() == 1){

            } else if (!ActivityUtils.isActivityDestory(SettingActivity.this) && data != null && data.getMsg() != null){

            }
        }
    }

    /**
     * 退出当前账号
     *
     * @param view
     */
    public void doExit(View view) {
        MobclickAgent.onEvent(SettingActivity.this, "set_yz_signout");
        // The confirm button ends the session; the other button only logs an event and closes the
        // dialog.
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "您即将退出当前账号，确定要退出么？", this, "确定退出", ResUtil.getColor(R.color.color_dialog_btn), "点错了", ResUtil.getColor(R.color.color_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SettingActivity.this, "set_yz_pop_yes");
                // Order on confirm: stop the AV context, clear the stored preferences, remove
                // every tracked activity, then start the login screen, finish this one and close
                // the dialog.
                AVManager.getInstance().stopContext();
                SharedPreferencesUtils.clearSharedPreferences(getApplicationContext());
                FamilyDoctorApplication.getApp().removeAllActivity();
                Utily.go2Activity(SettingActivity.this,
                        LoginActivity.class, null, null);
                overridePendingTransition(R.anim.activity_down_in,
                        R.anim.activity_slide_remain);
                finish();
                PublicDialogUtils.getInstance().dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SettingActivity.this, "set_yz_pop_no");
                PublicDialogUtils.getInstance().dismissDialog();
            }
        });
    }

    /**
     * 意见反馈
     *
     * @param view
     */
    public void doFeedBack(View view) {
        MobclickAgent.onEvent(this, "set_yz_feedback");
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    /**
     * 版本信息
     *
     * @param view
     */
    public void doGotoVersionInfo(View view) {
        MobclickAgent.onEvent(this, "set_yz_version");
        Intent intent = new Intent(this, VersionInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 用户协议
     *
     * @param view
     */
    public void doGotoAgreeMent(View view) {
        MobclickAgent.onEvent(this, "set_yz_protocols");
        // The agreement opens in the H5 page with a red header, no share button and a fixed title,
        // loading the agreement URL from the network config.
        HomeH5ConfigBean configBean = new HomeH5ConfigBean();
        configBean.loadUrl = ConfigNetwork.getInstance().agreementUrl;
        configBean.redHead = true;
        configBean.isShowShare = false;
        configBean.title = "用户服务协议";
        ConfigH5Manager.getInstance().startH5Config(this, configBean);
    }


    @Override
    public void onBack() {
        super.onBack();
        MobclickAgent.onEvent(this, "set_yz_back");
    }
    @Override
    public void onBackPressed() {
        onBack();
    }

    public void doGotoInfos(View view){
        Intent intent = new Intent(this, InfoListActivity.class);
        startActivity(intent);
    }
}
