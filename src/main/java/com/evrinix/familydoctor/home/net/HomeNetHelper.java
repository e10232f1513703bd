/*
 * Sends three home-screen POST requests through Volley, each built the same way: the endpoint path
 * from ConfigNetwork is appended to its domainUrl, the parameter map is turned into a string by
 * the inherited paramstoString, and the request is logged, given the calling activity through
 * setmUpdateListener, then queued without cache with this helper passed alongside. The push token
 * upload uses this helper's own listeners. Activity config takes only a success listener from the
 * caller, and inquiry data takes both success and error listeners from the caller.
 */
package com.evrinix.familydoctor.home.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

/**
 * 首页网络请求
 */
public class HomeNetHelper extends NetDataHelper{

    private static final String TAG = HomeNetHelper.class.getSimpleName();



    /**
     * 上传推送token成功
     */
    private Response.Listener mSendPushTokenSuccess = new Response.Listener<FamilyDoctorBean>() {
        @Override
        public void onResponse(FamilyDoctorBean response) {
        }
    };

    /**
     * 上传推送token失败
     */
    private Response.ErrorListener mSendPushTokenError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * 上传token网络请求
     */
    public void sendPushTokenRequest(RootActivity activity, HashMap<String, Object> parameters) {
        // No separator is inserted between domainUrl and the path, so any slash has to be part of
        // one of the two config values.
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().setPushToken);
        String parmas = paramstoString(parameters);
        // The log joins the URL and the parameter string, but the request receives them as
        // separate arguments.
        LogUtils.d(TAG, baseUrl.toString()+parmas);
        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(), parmas,
                mSendPushTokenSuccess, mSendPushTokenError);
        request.setmUpdateListener(activity);
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
    }

    /**
     * 获取活动配置
     */
    public void getActivityconfig(RootActivity activity, HashMap<String, Object> parameters,
                                  Response.Listener<FamilyDoctorBean> listener) {
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().getActivityConfigUrl);
        String parmas = paramstoString(parameters);
        LogUtils.d(TAG, baseUrl.toString()+parmas);
        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(), parmas,
                listener, null);
        request.setmUpdateListener(activity);
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
    }

    /**
     * 获取问诊数据
     */
    public void getInquiryData(RootActivity activity, HashMap<String, Object> parameters,
                               Response.Listener<FamilyDoctorBean> listener,
                               Response.ErrorListener errorListener) {
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().inqueryShowUrl);
        String parmas = paramstoString(parameters);
        LogUtils.d(TAG, baseUrl.toString()+parmas);
        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(), parmas,
                listener, errorListener);
        request.setmUpdateListener(activity);
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
    }

}
