/*
 * Requests the current user's profile using the public parameters and keeps the result.
 * updateUserInfo builds a POST to the myInfoUrl endpoint, with success and error listeners that
 * wrap the caller's NetDataListener. When ret is 1 and a JSON object is present, the success
 * listener parses it into a UserBean and attaches it to the response. It then saves the raw JSON
 * to shared preferences and publishes the bean through GlobalParameters before calling back. Null
 * replies, network errors and parse failures all call back with null.
 */
package com.evrinix.familydoctor.start.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class MyInfoNetHelper<T> extends NetDataHelper {

	/**
	 * javaBean is a raw Class and is stored by the listener, but the reply is always parsed as
	 * UserBean.
	 */
	public void updateUserInfo(RootActivity content,
			NetDataListener<FamilyDoctorBean> callBack, Class javaBean) {

		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl).append(ConfigNetwork.getInstance().myInfoUrl);
		String parmas = paramstoString(publicParameters());

		// 未对返回json进一步解析的javaBean
		com.android.volley.Response.Listener successListener = new ResponseSuccessListener(callBack, javaBean);
		// 返回错误
		com.android.volley.Response.ErrorListener errorListener = new ResponseErrorListener(callBack);

		FamilyDoctorRequest request = new FamilyDoctorRequest(Method.POST, baseUrl.toString(), parmas, successListener, errorListener);
		request.setmUpdateListener(content);
		// The request is queued with this helper as its tag.
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);

	}

	/**
	 * 响应成功监听器
	 * 
	 */
	public class ResponseSuccessListener implements Response.Listener<FamilyDoctorBean> {

		/**
		 * 回调接口
		 */
		private NetDataListener<FamilyDoctorBean> mCallbackListener;

		private Class<T> mJavaBean;

		@SuppressWarnings("unchecked")
		public ResponseSuccessListener(NetDataListener<FamilyDoctorBean> callBack, Class javaBean) {
			this.mCallbackListener = callBack;
			this.mJavaBean = javaBean;
		}

		/**
		 * 成功返回后需要对数据进行解析
		 * 
		 * @param response
		 *            返回的数据
		 * 
		 */
		@Override
		public void onResponse(FamilyDoctorBean response) {

			// A ret other than 1, or a missing JSON object, falls through without any callback.
			if (response == null) {
				if (null != mCallbackListener) {
					mCallbackListener.onUpdate(null);
				}
			} else {

				// 返回值为1且有数据时才解析
				if (response.getRet() == 1 && response.getJsonObject() != null) {
					LogUtils.e("volley",
							"request　observer  :" + response.getJsonObject().toString());
					// 解析数据并设置回调数据
					try {

						// The same getJsonObject() string is both parsed and saved, so the stored
						// copy and the bean come from identical text.
						String logindata = response.getJsonObject().toString();
						UserBean userBean = JSON.parseObject(logindata,
								UserBean.class);
						response.setResponeData(userBean);
						SharedPreferencesUtils
								.saveUserInfoJSON(
										FamilyDoctorApplication.getApp(),
										logindata);
						// Preferences are written before the in-memory bean is replaced. If either
						// step throws, the caller gets onUpdate(null) instead of the response.
						GlobalParameters.getInstance().setmUserBean(userBean);
						
						if (null != mCallbackListener) {
							mCallbackListener.onUpdate(response);
						}
					} catch (Exception e) {
						if (null != mCallbackListener) {
							mCallbackListener.onUpdate(null);
						}
					}

				}

			}

		}
	}

	/**
	 * 响应失败监听器
	 * 
	 */
	public class ResponseErrorListener implements Response.ErrorListener {

		/**
		 * 回调接口
		 */
		private NetDataListener<FamilyDoctorBean> mCallbackListener;

		public ResponseErrorListener(NetDataListener<FamilyDoctorBean> callBack) {

			this.mCallbackListener = callBack;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Every VolleyError is reported as null, the same value a failed parse produces.
			if (mCallbackListener != null) {
				mCallbackListener.onUpdate(null);
			}

		}
	}
}
