/*
 * Keeps process-wide state, namely the last update-check result and the logged-in user, behind a
 * lazily created singleton whose accessors share one lock.
 */
package com.evrinix.familydoctor.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

public class GlobalParameters {

    private static volatile GlobalParameters globalParameters;
    private CheckUpdateBean mCheckUpdate;
    private UserBean mUserBean;
    private GlobalParameters() {
    }

    public static GlobalParameters getInstance() {
        if (null == globalParameters) {
            synchronized (GlobalParameters.class) {
                if (null == globalParameters) {
                    globalParameters = new GlobalParameters();
                }
            }
        }
        return globalParameters;
    }

    public synchronized CheckUpdateBean getmCheckUpdate() {
        return mCheckUpdate;
    }

    public synchronized void setmCheckUpdate(CheckUpdateBean mCheckUpdate) {
        this.mCheckUpdate = mCheckUpdate;
        // Also pushes the hotline number into ConfigNetwork; the bean and its getSys() result must
        // be non-null or this throws.
        ConfigNetwork.getInstance().doctor_phone_number = mCheckUpdate.getSys().getHotline_num();
    }

    public synchronized UserBean getmUserBean() {
        // Each call re-reads the stored JSON and replaces the cached bean. Only when that JSON is
        // empty or null does the last set bean, possibly null, come back.
        String userJson = SharedPreferencesUtils.getUserinfoJson();
        if (!TextUtils.isEmpty(userJson)) {
            UserBean mBean = JSON.parseObject(userJson, UserBean.class);
            // Calling the synchronized setter while holding this same lock is fine because Java
            // monitors are reentrant.
            GlobalParameters.getInstance().setmUserBean(mBean);
        }
        return mUserBean;
    }

    public synchronized void setmUserBean(UserBean mUserBean) {
        this.mUserBean = mUserBean;
    }

}
