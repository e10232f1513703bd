/*
 * Maps each module URL to the Activity class that opens it. NativeModuleManager resolves a URL
 * through getActivity, a linear scan over all constants. Phone and video inquiry both map to
 * MyInquiryActivity and differ only in the extras ModuleBundle adds. The setters change a shared
 * constant for the whole process, which affects every later lookup.
 */
package com.evrinix.familydoctor.h5nativemodule;

import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.RegisterActivity;
import com.evrinix.familydoctor.account.records.CommonPatientListActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.account.records.InfoListActivity;
import com.evrinix.familydoctor.companyserver.ActivatedServerActivity;
import com.evrinix.familydoctor.companyserver.ServeListActivity;
import com.evrinix.familydoctor.doctor.H5DoctorActivity;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.home.MyInquiryActivity;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.mine.FeedBackActivity;
import com.evrinix.familydoctor.mine.MyCouponListActivity;
import com.evrinix.familydoctor.utils.log.LogUtils;

public enum ModuleEnum {
    NATIVE_HOME(ModuleConstant.NATIVE_HOME,HomeSildMenuActivity.class),
    NATIVE_INQUERY_RECORDS(ModuleConstant.NATIVE_INQUERY_RECORDS,ConsultRecordsActivity.class),
    NATIVE_DOCTOR_DETAIL(ModuleConstant.NATIVE_DOCTOR_DETAIL,DoctorDetailActivity.class),
    NATIVE_COMPANY_SERVICE(ModuleConstant.NATIVE_COMPANY_SERVICE,ServeListActivity.class),
    NATIVE_USER_FEEBBACK(ModuleConstant.NATIVE_USER_FEEBBACK,FeedBackActivity.class),
    NATIVE_USER_LOGIN(ModuleConstant.NATIVE_USER_LOGIN,LoginActivity.class),
    NATIVE_USER_REGISTER(ModuleConstant.NATIVE_USER_REGISTER,RegisterActivity.class),
    NATIVE_RECENT_PATIENT(ModuleConstant.NATIVE_RECENT_PATIENT,CommonPatientListActivity.class),
    NATIVE_USER_COUPON(ModuleConstant.NATIVE_USER_COUPON,MyCouponListActivity.class),
    NATIVE_MINE_SERVICE(ModuleConstant.NATIVE_MINE_SERVICE,ActivatedServerActivity.class),
    NATIVE_HEALTH_INFO_LIST(ModuleConstant.NATIVE_HEALTH_INFO_LIST,InfoListActivity.class),
    NATIVE_PHONE_INQUERY(ModuleConstant.NATIVE_PHONE_INQUERY,MyInquiryActivity.class),
    NATIVE_VIDEO_INQUERY(ModuleConstant.NATIVE_VIDEO_INQUERY,MyInquiryActivity.class),
    NATVIE_INQUERY_DOCTOR(ModuleConstant.NATVIE_INQUERY_DOCTOR,H5DoctorActivity.class);

    /**
     * Each URL comes from ModuleConstant, so ModuleBundle's equality checks and this lookup use
     * identical strings.
     */
    private ModuleEnum(String url, Class mClass) {
        mModuleUrl = url;
        this.mClass = mClass;
    }

    private String mModuleUrl;
    private Class mClass;

    public String getmModuleUrl() {
        return mModuleUrl;
    }

    /**
     * Changes the constant for the whole process, so a later getActivity call with the old URL no
     * longer finds it.
     */
    public void setmModuleUrl(String mModuleUrl) {
        this.mModuleUrl = mModuleUrl;
    }

    public Class getmClass() {
        return mClass;
    }

    public void setmClass(Class mClass) {
        this.mClass = mClass;
    }

    /**
     * Checks constants in declaration order and returns the first whose URL equals the argument. A
     * null or unknown URL returns null. If a setter nulled a URL, equals throws, and the catch
     * logs it and returns null.
     */
    public static Class getActivity(String moduleUrl){
        try {
            for (ModuleEnum module:ModuleEnum.values()) {
                if (module.getmModuleUrl().equals(moduleUrl)){
                    return module.getmClass();
                }
            }
        } catch (Exception e) {
            LogUtils.e("Can not init BaseActivity instance");
        }
        return null;
    }
}
