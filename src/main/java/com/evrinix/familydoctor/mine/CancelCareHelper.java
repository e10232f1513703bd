/*
 * Sends a POST to the doctorCare endpoint to stop following a doctor and relays the outcome to the
 * one NetDataListener set through setmSendCancelCareRequestListener. That listener has to be set
 * before the reply arrives. A success passes the parsed response on. A failure shows the network
 * error toast and passes null, so the listener has to treat null as failure.
 */
package com.evrinix.familydoctor.mine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

/**
 * 取消关注医生网络请求类
 *
 */

public class CancelCareHelper extends NetDataHelper{
    
    private static final String TAG = CancelCareHelper.class.getSimpleName();
    
    /**
     * Single receiver for both outcomes; while it is null, replies are dropped except for the
     * error toast.
     */
    private NetDataListener<FamilyDoctorBean> mCancelCareListener;

    /**
     * 取消关注返回成功
     */
    private Response.Listener mCancelCareSuccess = new Response.Listener<FamilyDoctorBean>() {

        @Override
        public void onResponse(FamilyDoctorBean response) {
            if(mCancelCareListener != null){
                mCancelCareListener.onUpdate(response);
            }
        }
    };
    /**
     * 取消关注返回失败
     */
    private Response.ErrorListener mCamcelCareError = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The toast appears even when no listener is registered.
            ToastUtil.showNetErrorMessage();
            if(mCancelCareListener != null){
                mCancelCareListener.onUpdate(null);
            }
        }
    };
    
    /**
     * 取消关注医生网络请求方法
     */
    public void cancelCareRequest(RootActivity content,HashMap<String, Object> parameters){
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().doctorCare);
        String parmas = paramstoString(parameters);
        LogUtils.d(TAG, baseUrl.toString()+parmas);
        // Both internal listeners are wired in here, so callers never see the Volley callbacks
        // directly, only the relayed onUpdate.
        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(), parmas,
        		mCancelCareSuccess, mCamcelCareError);
        request.setmUpdateListener(content);
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
    }
    
    /**
     * Replaces any earlier listener, so only the most recently set one is notified.
     */
    public void setmSendCancelCareRequestListener( NetDataListener<FamilyDoctorBean> mAddPatientListener){
        this.mCancelCareListener = mAddPatientListener;
    }

}
