/*
 * Turns a navigation request from an H5 page into a native screen. analysisModule parses the JSON
 * to get the callId and answers the page at once through setJavaScriptMethod with an empty object.
 * It then matches the URL against ModuleConstant values. Inquiry URLs pass a doctor id and an
 * inquiry key, the doctor detail URL passes doctorId, other known screens open without extras, and
 * login or register first wipes session state. Every route opens through
 * NativeModuleManager.toModule; an unmatched URL gets only the callback.
 */
package com.evrinix.familydoctor.h5nativemodule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.h5nativemodule.modulebean.DoctorIdBean;
import com.evrinix.familydoctor.h5nativemodule.modulebean.ModuleBean;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class ModuleBundle {
    private static final String TAG = "ModuleBundle";
    public static void analysisModule(Context context, final WebView mWebView, String url, String json) {

        // Null or empty JSON does nothing, not even the callback.
        if(!(TextUtils.isEmpty(json))){
            ModuleBean bean = JSON.parseObject(json, ModuleBean.class);
            // The acknowledgement is posted to the WebView, so it runs after this method has
            // returned.
            setJavaScriptMethod(mWebView, bean.callId, "{}");
            if (ModuleConstant.NATIVE_PHONE_INQUERY.equals(url)) {
                DoctorIdBean doctorIdBean = JSON.parseObject(json, DoctorIdBean.class);
                Bundle bundle = new Bundle();
                // doctor_id is added only when non-empty, so the target sees the key absent rather
                // than blank.
                if(!TextUtils.isEmpty(doctorIdBean.doctorId)) {
                    bundle.putString("doctor_id", doctorIdBean.doctorId);
                }
                // Phone and video inquiry open the same activity according to ModuleEnum;
                // InquiryKey "M" here and "V" below tell them apart.
                bundle.putString("InquiryKey", "M");
                NativeModuleManager.getInstance().toModule(context, url, bundle);
            } else if (ModuleConstant.NATIVE_VIDEO_INQUERY.equals(url)) {
                DoctorIdBean doctorIdBean = JSON.parseObject(json, DoctorIdBean.class);
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(doctorIdBean.doctorId)) {
                    bundle.putString("doctor_id", doctorIdBean.doctorId);
                }
                bundle.putString("InquiryKey", "V");
                NativeModuleManager.getInstance().toModule(context, url, bundle);
            } else if (ModuleConstant.NATIVE_HOME.equals(url)
                    ||ModuleConstant.NATIVE_COMPANY_SERVICE.equals(url)
                    ||ModuleConstant.NATIVE_USER_FEEBBACK.equals(url)
                    ||ModuleConstant.NATIVE_RECENT_PATIENT.equals(url)
                    ||ModuleConstant.NATIVE_USER_COUPON.equals(url)
                    ||ModuleConstant.NATIVE_MINE_SERVICE.equals(url)
                    ||ModuleConstant.NATIVE_HEALTH_INFO_LIST.equals(url)
                    ||ModuleConstant.NATVIE_INQUERY_DOCTOR.equals(url)
                    ||ModuleConstant.NATIVE_INQUERY_RECORDS.equals(url)) {
                NativeModuleManager.getInstance().toModule(context,url);
            } else if(ModuleConstant.NATIVE_DOCTOR_DETAIL.equals(url)){
                DoctorIdBean doctorIdBean = JSON.parseObject(json, DoctorIdBean.class);
                Bundle bundle = new Bundle();
                // This route uses the key doctorId, not doctor_id, and adds it even when empty or
                // null.
                bundle.putString("doctorId", doctorIdBean.doctorId);
                NativeModuleManager.getInstance().toModule(context, url, bundle);
            } else if (ModuleConstant.NATIVE_USER_REGISTER.equals(url)
                    || ModuleConstant.NATIVE_USER_LOGIN.equals(url)) {
                // Login and register routes reset the session before opening the screen.
                toLoginorRegisterActivity(context, url);
            }

        }
    }


    /**
     * 设置回调给H5
     */
    public static void setJavaScriptMethod(final WebView mWebView, final String callId, final String rst) {
        // Posting runs the script load on the WebView's UI thread, which loadUrl requires.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:window.nativeCallBack(\"" + escapeJsString(callId) + "\",'" + escapeJsString(rst) + "')";
                LogUtils.d(TAG,url);
                mWebView.loadUrl(url);
            }
        });
    }

    private static String escapeJsString(String value) {
        // A null argument becomes the text "null".
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Pads to four hex digits; a char is at most 0xffff, so hex is never longer.
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    private static void toLoginorRegisterActivity(Context context, String moudleUrl) {
        // Stops the AV context, clears saved preferences and closes all tracked activities before
        // opening login or register, so the previous session's state is gone.
        AVManager.getInstance().stopContext();
        SharedPreferencesUtils.clearSharedPreferences(context);
        FamilyDoctorApplication.getApp().removeAllActivity();
        // An empty URL falls back to the login screen.
        if(TextUtils.isEmpty(moudleUrl)) {
            NativeModuleManager.getInstance().toModule(context, ModuleConstant.NATIVE_USER_LOGIN);
        } else {
            NativeModuleManager.getInstance().toModule(context, moudleUrl);
        }
        // The caller is finished too when it is an Activity.
        if(context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
