/*
 * Sends the add-coupon POST request and reports its outcome to one registered NetDataListener.
 * addCouponRequest joins the configured domain with the addTicket path, encodes the parameters
 * with the inherited paramstoString and queues the request without cache. The reply comes back
 * through mSuccessResponse or mErrorResponse, and both forward to whatever listener is set at that
 * moment. So the listener must be set before the reply arrives, or the result is dropped.
 */
package com.evrinix.familydoctor.mine.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.VolleyErrorHelper;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

public class CouponNetHelper extends NetDataHelper{
	
	/**
	 * TAG
	 */
	private static final String TAG = CouponNetHelper.class.getSimpleName();
	/**
	 * listener
	 */
	private NetDataListener<FamilyDoctorBean> mSucessListener;

	private Response.Listener mSuccessResponse=new Response.Listener<FamilyDoctorBean>() {
		@Override
		public void onResponse(FamilyDoctorBean response) {
			if (mSucessListener != null) {
				mSucessListener.onUpdate(response);
			}
		}
	};
	/**
	 * On failure the user sees the message derived from the error, then the listener receives
	 * null. Callers must treat a null bean as a failed request, not an empty result.
	 */
	private Response.ErrorListener mErrorResponse=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showMessage(VolleyErrorHelper.getMessage(error));
			if (mSucessListener != null) {
				mSucessListener.onUpdate(null);
			}
		}
	};

	/**
	 * set listener to listen request result
	 * @param mSucessListener
	 *            result listener
	 */
	public void setmSucessListener(NetDataListener<FamilyDoctorBean> mSucessListener){
		// Only one listener is kept: a later call replaces the earlier one, and null silences
		// results.
		this.mSucessListener=mSucessListener;
	}


	/**
	 * add coupon request
	 * @param content : request update listener
	 * @param parameters ：request parameters
	 */
	public void addCouponRequest(RootActivity content, HashMap<String, Object> parameters) {
		// 拼装URL
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().addTicket);
		// params
		String parmas = paramstoString(parameters);
		LogUtils.d(TAG, baseUrl.toString() + parmas);
		FamilyDoctorRequest request = new FamilyDoctorRequest(FamilyDoctorRequest.Method.POST, baseUrl.toString(), parmas,mSuccessResponse,mErrorResponse);
		//set request listener
		request.setmUpdateListener(content);
		// The activity is attached as the request's update listener, while success and error still
		// arrive through the two callbacks passed to the constructor.
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}
}
