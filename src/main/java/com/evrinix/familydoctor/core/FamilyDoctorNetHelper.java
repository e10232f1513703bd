/*
 * Sends form-encoded POST requests through Volley and hands each result to a NetDataListener as a
 * FamilyDoctorBean. A send method builds the URL from domain plus path, turns the parameter map
 * into a body with the inherited paramstoString, and attaches a success listener and an error
 * listener. It sets the calling activity as the request's update listener and queues the request
 * tagged with this helper, so cancelPendingRequests can drop it. On success the data may also be
 * parsed into T; on a network error or a parse failure the callback receives null.
 */
package com.evrinix.familydoctor.core;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

public class FamilyDoctorNetHelper<T> extends NetDataHelper{

	private final static String TAG = FamilyDoctorNetHelper.class.getSimpleName();
	/**
	 * The content argument is passed to setmUpdateListener, so RootActivity must be a
	 * FamilyDoctorRequest.UpdateApp.
	 */
	public void commonSendRequest(RootActivity content, String domain, String mPath, HashMap<String, Object> parasmMap, NetDataListener<FamilyDoctorBean> callBack,Class<T> javaBean) {
		StringBuffer baseUrl = new StringBuffer(domain);
		baseUrl.append(mPath);
		// A null or empty map gives a null body, so the POST then carries no form fields.
		String parmas = paramstoString(parasmMap);
		LogUtils.d(TAG, baseUrl.toString() + parmas);
		// 请求成功
		Response.Listener successListener = new ResponseSuccessListener(callBack,javaBean);
		// 请求失败
		Response.ErrorListener errorListener = new ResponseErrorListener(callBack);

		FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST,baseUrl.toString(),parmas, successListener, errorListener);
		request.setmUpdateListener(content);
		// Waits 15000 ms with zero retries, so the 1.5 backoff multiplier never applies and one
		// timeout goes straight to the error listener.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.5f));
		// Using this helper as the tag lets cancelPendingRequests on the same instance remove the
		// request.
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}
	
	/**
	 * Works like commonSendRequest, but imageName is appended as its own '&'-separated segment, so
	 * it must already be in key=value form; params {a=1} and imageName "img=x" give the body
	 * "a=1&img=x".
	 */
	public void commonSendRequestUrlencoded(String imageName, RootActivity content, String domain, String mPath, HashMap<String, Object> parasmMap, NetDataListener<FamilyDoctorBean> callBack,Class<T> javaBean) {
		StringBuffer baseUrl = new StringBuffer(domain);
		baseUrl.append(mPath);
		String parmas = paramstoString(parasmMap);
		parmas = parmas + "&" + imageName;
		LogUtils.d(TAG, baseUrl.toString() + parmas);
		// 请求成功
		Response.Listener successListener = new ResponseSuccessListener(callBack,javaBean);
		// 请求失败
		Response.ErrorListener errorListener = new ResponseErrorListener(callBack);

		FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST,baseUrl.toString(),parmas, successListener, errorListener);
		request.setmUpdateListener(content);
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.5f));
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}
	
	/**
	 * Reports every Volley failure to the caller's listener; it does not use NetDataHelper's empty
	 * onErrorResponse.
	 */
	public class ResponseErrorListener implements Response.ErrorListener{
		private NetDataListener<FamilyDoctorBean> mCallbackListener;

		public ResponseErrorListener(NetDataListener<FamilyDoctorBean> callBack) {
			super();
			this.mCallbackListener = callBack;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The toast shows for every failure, timeouts included, and then null is reported, so
			// a null argument alone does not tell a network error from a parse failure.
			ToastUtil.showNetErrorMessage();
			if (mCallbackListener != null) {
				mCallbackListener.onUpdate(null);
			}
		}
	}
	
	/**
	 * Delivers the parsed bean and, when a target class was given, attaches the data converted to
	 * that class.
	 */
	public class ResponseSuccessListener implements Response.Listener<FamilyDoctorBean>{
		private NetDataListener<FamilyDoctorBean> mCallbackListener;
		private Class<T> mJavaBean;

		public ResponseSuccessListener(NetDataListener<FamilyDoctorBean> callBack,Class<T> javaBean) {
			super();
			this.mCallbackListener = callBack;
			mJavaBean = javaBean;
		}

		@Override
		public void onResponse(FamilyDoctorBean response) {
			// With no callback the response is dropped without parsing.
			if (mCallbackListener != null) {
				if (response == null) {
					mCallbackListener.onUpdate(null);
				} else if (response != null && response.getJsonObject() != null) {
					LogUtils.i("volley", "request　observer  :" + response.getJsonObject().toString());
					try {
						// With no javaBean the bean is delivered as received; otherwise the data's
						// string form is parsed by fastjson into T and stored with setResponeData.
						if(mJavaBean!=null){
							if(response != null && response.getData()!= null){
								T javabeab = JSON.parseObject(response.getData().toString(), mJavaBean);
								response.setResponeData(javabeab);
							}
						}
						
						mCallbackListener.onUpdate(response);
					} catch (Exception e) {
						e.printStackTrace();
						mCallbackListener.onUpdate(null);
					}
				}
			}
			
		}
	}
}
