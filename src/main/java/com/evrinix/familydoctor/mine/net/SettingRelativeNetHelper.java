/*
 * Sends the account-settings POST requests (add patient, edit patient, push switch and user
 * feedback) and hands each reply to the listener registered for its kind. Each send method builds
 * the URL from the configured domain plus one path, encodes the parameters with the inherited
 * paramstoString, logs them and queues the request without cache. Three listener fields serve four
 * requests, because adding and editing a patient share the same callbacks and both report to
 * mAddPatientListener. On any network error a generic toast is shown and the matching listener
 * receives null.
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
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

/** 账号设置、意见反馈
 */
public class SettingRelativeNetHelper extends NetDataHelper{
	
	/**
	 * TAG
	 */
	private static final String TAG = SettingRelativeNetHelper.class.getSimpleName();
	/**
	 * Each listener field is read when the reply arrives, not when the request is sent, so
	 * replacing it while a request is in flight redirects that result.
	 */
	private NetDataListener<FamilyDoctorBean> mSwitchPushListener ;
	private NetDataListener<FamilyDoctorBean> mAddPatientListener ;
	private NetDataListener<FamilyDoctorBean> mFeedBackListener ;

	private Response.Listener mSwitchSuccess=new Response.Listener<FamilyDoctorBean>() {
		@Override
		public void onResponse(FamilyDoctorBean response) {
			if (mSwitchPushListener != null) {
				mSwitchPushListener.onUpdate(response);
			}
		}
	};
	/**
	 * Unlike success, an error shows a fixed network-error toast instead of a message taken from
	 * the error, then passes null to mark the failure.
	 */
	private Response.ErrorListener mSwitchError=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showNetErrorMessage();
			if (mSwitchPushListener != null) {
				mSwitchPushListener.onUpdate(null);
			}
		}
	};
	private Response.Listener mAddPatientSuccess=new Response.Listener<FamilyDoctorBean>() {
		@Override
		public void onResponse(FamilyDoctorBean response) {
			if (mAddPatientListener != null) {
				mAddPatientListener.onUpdate(response);
			}
		}
	};
	/**
	 * Shared by both add and edit requests, so an error from either reaches the same listener as
	 * null.
	 */
	private Response.ErrorListener mAddPatientError=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showNetErrorMessage();
			if (mAddPatientListener != null) {
				mAddPatientListener.onUpdate(null);
			}
		}
	};
	private Response.Listener mFeedBackSuccess=new Response.Listener<FamilyDoctorBean>() {
		@Override
		public void onResponse(FamilyDoctorBean response) {
			if (mFeedBackListener != null) {
				mFeedBackListener.onUpdate(response);
			}
		}
	};
	private Response.ErrorListener mFeedBackError=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showNetErrorMessage();
			if (mFeedBackListener != null) {
				mFeedBackListener.onUpdate(null);
			}
		}
	};

	/**
	 * add patient request
	 * @param content : request update listener
	 * @param parameters ：request parameters
	 */
	public void sendAddPatientRequest(RootActivity content, HashMap<String, Object> parameters) {
		// 拼装URL
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		// Path for creating a patient; editing uses editPatient on the same domain.
		baseUrl.append(ConfigNetwork.getInstance().addPatient);
		// params
		String parmas = paramstoString(parameters);
		LogUtils.d(TAG, baseUrl.toString() + parmas);
		FamilyDoctorRequest request = new FamilyDoctorRequest(FamilyDoctorRequest.Method.POST, baseUrl.toString(), parmas,mAddPatientSuccess,mAddPatientError);
		//set request listener
		request.setmUpdateListener(content);
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}
	/**
	 * edit patient request
	 * @param content : request update listener
	 * @param parameters ：request parameters
	 */
	public void sendUpdatePatientRequest(RootActivity content, HashMap<String, Object> parameters) {
		// 拼装URL
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().editPatient);
		// params
		String parmas = paramstoString(parameters);
		LogUtils.d(TAG, baseUrl.toString() + parmas);
		// Editing reuses the add-patient callbacks, so a listener set through
		// setAddPatientListener cannot tell an edit reply from an add reply by the callback alone.
		FamilyDoctorRequest request = new FamilyDoctorRequest(FamilyDoctorRequest.Method.POST, baseUrl.toString(), parmas,mAddPatientSuccess,mAddPatientError);
		//set request listener
		request.setmUpdateListener(content);
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}
	/**
	 * push switch request, parameters carry the switch state
	 * @param content : request update listener
	 * @param parameters ：switch state
	 */
	public void sendSwitchRequest(RootActivity content ,HashMap<String, Object> parameters) {
		//domainUrl
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		// The switch state travels only in the parameters, so turning push on or off posts to this
		// same path.
		baseUrl.append(ConfigNetwork.getInstance().push_switch);
		//params
		String parmas = paramstoString(parameters);
		LogUtils.d(TAG, baseUrl.toString() + parmas);
		FamilyDoctorRequest request = new FamilyDoctorRequest(FamilyDoctorRequest.Method.POST, baseUrl.toString(), parmas,mSwitchSuccess,mSwitchError);
		//set request listener
		request.setmUpdateListener(content);
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}

	/**
	 * Feedback replies go to mFeedBackListener through mFeedBackSuccess and mFeedBackError; the
	 * parameters are posted as given.
	 */
	public void sendFeedBackRequest(RootActivity content, HashMap<String, Object> parameters){
		// 拼装URL
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().userFeedBack);
		// params
		String parmas = paramstoString(parameters);
		LogUtils.d(TAG, baseUrl.toString() + parmas);
		FamilyDoctorRequest request = new FamilyDoctorRequest(FamilyDoctorRequest.Method.POST, baseUrl.toString(), parmas,mFeedBackSuccess,mFeedBackError);
		request.setmUpdateListener(content);
		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}
	
	
	public void setFeedBackListener(NetDataListener<FamilyDoctorBean> mFeedBackListener) {
		this.mFeedBackListener = mFeedBackListener;
	}
	
	/**
	 * Registers the listener for push-switch replies; despite the parameter name it fills
	 * mSwitchPushListener, not the feedback slot.
	 */
	public void setPushListener(NetDataListener<FamilyDoctorBean> mFeedBackListener){
		this.mSwitchPushListener = mFeedBackListener;
	}
	
	public void setAddPatientListener(NetDataListener<FamilyDoctorBean> mAddPatientListener) {
		this.mAddPatientListener = mAddPatientListener;
	}
}
