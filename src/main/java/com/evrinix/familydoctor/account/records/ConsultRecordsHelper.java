/*
 * Sends the cancel-consultation POST request through Volley and passes its result on to one
 * registered NetDataListener. cancelConsultRecordsRequest builds the URL from domainUrl plus
 * inqueryCancel, encodes the parameters with paramstoString and queues the request without cache.
 * The success callback forwards the response. The error callback shows a network toast and
 * forwards null. A listener must be set through setmSendConsultRequestListener before the reply
 * arrives, or the result is dropped.
 */
package com.evrinix.familydoctor.account.records;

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
 * 问诊单请求助手
 */
public class ConsultRecordsHelper extends NetDataHelper {

	private static final String TAG = ConsultRecordsHelper.class.getSimpleName();

	/**
	 * 监听
	 */
	private NetDataListener<FamilyDoctorBean> mCancelConsultRecordListener;

	/**
	 * 取消问诊单接口返回
	 */
	private Response.Listener mSendConsultRequestSuccess = new Response.Listener<FamilyDoctorBean>() {
		@Override
		public void onResponse(FamilyDoctorBean response) {
			if (mCancelConsultRecordListener != null) {
				mCancelConsultRecordListener.onUpdate(response);
			}
		}
	};

	/**
	 * 取消问诊单接口出错
	 */
	private Response.ErrorListener mSendConsultRequestError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The listener therefore receives null for any Volley failure, after the toast has
			// already been shown, and should not show a second network error.
			ToastUtil.showNetErrorMessage();
			if (mCancelConsultRecordListener != null) {
				mCancelConsultRecordListener.onUpdate(null);
			}
		}
	};

	/**
	 * 发送取消问诊单的请求
	 */
	public void cancelConsultRecordsRequest(RootActivity content, HashMap<String, Object> parameters) {
		// 拼接URL;
		StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
		baseUrl.append(ConfigNetwork.getInstance().inqueryCancel);

		String parmas = paramstoString(parameters);
		LogUtils.d(TAG, baseUrl.toString() + parmas);

		FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(), parmas, mSendConsultRequestSuccess, mSendConsultRequestError);
		request.setmUpdateListener(content);

		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);
	}

	/**
	 * 设置取消问诊单的监听
	 */
	public void setmSendConsultRequestListener(NetDataListener<FamilyDoctorBean> mAddPatientListener) {
		this.mCancelConsultRecordListener = mAddPatientListener;
	}
}
