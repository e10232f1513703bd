/*
 * Opens the native Activity for a module URL through a holder-class singleton. toModule resolves
 * the class through ModuleEnum and sends a logged-out user to the login screen unless the target
 * is register. It starts the Activity from the application context and finishes the caller when no
 * user is logged in. isLogin checks whether GlobalParameters holds a user bean.
 */
package com.evrinix.familydoctor.h5nativemodule;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class NativeModuleManager {
    public static final String TAG = "NativeModuleManager";

    /**
     * The instance is created when getInstance first touches this holder; JVM class initialization
     * makes that happen once.
     */
    public static class NativeInner{
        public static NativeModuleManager moduleManager = new NativeModuleManager();
    }

    private NativeModuleManager() {

    }

    public static NativeModuleManager getInstance(){
        return NativeInner.moduleManager;
    }

    public void toModule(Context context, String moduleUrl, Bundle extras) {
        if (!TextUtils.isEmpty(moduleUrl)) {
            // An unknown URL is logged and nothing is started.
            if (ModuleEnum.getActivity(moduleUrl)==null) {
                LogUtils.e(TAG, "error url =" + moduleUrl);
                return;
            }
            ComponentName componet = new ComponentName(FamilyDoctorApplication.getApp(), ModuleEnum.getActivity(moduleUrl));
            // Register stays reachable while logged out. Every other URL, login included, resolves
            // to the login activity.
            if(!ModuleConstant.NATIVE_USER_REGISTER.equals(moduleUrl)&&!isLogin()){
                componet = new ComponentName(FamilyDoctorApplication.getApp(), ModuleEnum.getActivity(ModuleConstant.NATIVE_USER_LOGIN));
            }
            Intent intent = new Intent();
            intent.setComponent(componet);
            if(extras!=null) {
                intent.putExtras(extras);
            }
            //从Application上下文启动，需要新的任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            FamilyDoctorApplication.getApp().startActivity(intent);
            // Logged out, the caller is finished after the new screen starts, even when the target
            // was register.
            if(!isLogin()&&context instanceof  Activity)
                ((Activity)context).finish();
            LogUtils.e(TAG, "start success url=" + moduleUrl);
        } else {
            LogUtils.e(TAG, "toModule url=null");
        }
    }

    public void toModule(Context context,String moduleUrl) {
       toModule(context, moduleUrl, null);
    }

    public static boolean isLogin(){
        return GlobalParameters.getInstance().getmUserBean() != null;
    }
}
