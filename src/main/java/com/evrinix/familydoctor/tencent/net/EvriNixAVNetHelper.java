/*
 * Sends two POST requests through the shared Volley queue: one fetches the audio and video account
 * data, the other reports video statistics. When the account reply has ret equal to 1 and
 * non-empty data, the data text is saved to preferences and then passed to AVManager to initialise
 * the SDK. Whether the account request succeeds with any content or fails, the registered listener
 * is then told with null, so callers learn only that the attempt finished. The statistics request
 * only logs its outcome.
 */
package com.evrinix.familydoctor.tencent.net;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

/**
 * 获取音视频的请求网络
 * 
 */
public class EvriNixAVNetHelper extends NetDataHelper
{
	private static final String TAG = "EvriNixAVNetHelper";

	/**
	 * Set this before sendAVUserInfoRequest if the caller needs a completion callback; while it is
	 * null, completion is silent.
	 */
	public void setmAVUserListener(NetDataListener mAVUserListener)
	{
		this.mAVUserListener = mAVUserListener;
	}

	private NetDataListener mAVUserListener;
	private Listener<FamilyDoctorBean> mAVUserSuccess = new Listener<FamilyDoctorBean>()
	{

		@Override
		public void onResponse(FamilyDoctorBean response)
		{
			// A ret other than 1 counts the same as a missing response: nothing is stored or
			// initialised.
			if (response != null && response.getRet() == 1)
			{
				if (response.getData() != null)
				{
					// The data object is turned into text with toString, and that text is both
					// stored and used for the SDK initialisation.
					String tencenjSdkInfo = response.getData().toString();
					LogUtils.e(TAG, tencenjSdkInfo);
					if (!TextUtils.isEmpty(tencenjSdkInfo))
					{
						SharedPreferencesUtils.saveAVUserInfoJSON(tencenjSdkInfo);
						AVManager.getInstance().initTencentSdk(tencenjSdkInfo);
					}
					else
					{
						LogUtils.d(TAG, "response.getData() =null");
					}
				}
				else
				{
					LogUtils.d(TAG, "response.getData() =null");
				}
			}
			else
			{
				LogUtils.d(TAG, "mAVUserSuccess response =null");
			}
			// Reached on every branch, including ret other than 1 and empty data, so the listener
			// fires once for each successful reply whatever it holds.
			avUserInfoDelivery();
		}
	};
	/**
	 * Raw Listener: the reply body is ignored and only success is logged.
	 */
	private Listener mAVstatistics = new Listener()
	{

		@Override
		public void onResponse(Object response)
		{
			LogUtils.d(TAG, "mAVstatistics success+++++++++++");
		}
	};
	private ErrorListener mAVStatictisError = new ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					LogUtils.d(TAG, "mAVStatictisError+++++++++++");

				}
			};

			/**
			 * Errors also notify the listener, as the success path does, so anything waiting on
			 * the account request is released either way.
			 */
			private ErrorListener mAVUserError = new ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					LogUtils.d(TAG, "mAVUserError");
					avUserInfoDelivery();
				}
			};

			/**
			 * The URL is domainUrl followed by the userAVInfo path, and the body is built only
			 * from the common parameters from publicParameters.
			 */
			public void sendAVUserInfoRequest()
			{
				StringBuffer sBuffer = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
				sBuffer.append(ConfigNetwork.getInstance().userAVInfo);
				String parmas = paramstoString(publicParameters());
				LogUtils.d(TAG, sBuffer.toString() + parmas);
				FamilyDoctorRequest mAvuserRequest = new FamilyDoctorRequest(Method.POST, sBuffer.toString(), parmas, mAVUserSuccess, mAVUserError);
				// 15 s first timeout and at most 2 retries, with the timeout grown by the 1.5
				// backoff multiplier before each retry, so one call can make up to 3 attempts.
				DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(15 * 1000, 2, 1.5f);
				mAvuserRequest.setRetryPolicy(mRetryPolicy);
				LogUtils.d(TAG, "sendAVUserInfoRequest");
				// Without caching, every call reaches the server; this helper object is passed
				// along with the request.
				VolleyRequestController.getInstance().addToRequestQueueWithoutCache(mAvuserRequest, this);
			}

			/**
			 * Passes null, so the listener gets no payload; the fetched JSON is kept only in
			 * preferences and in the SDK initialisation.
			 */
			private void avUserInfoDelivery()
			{
				if (mAVUserListener != null)
				{
					mAVUserListener.onUpdate(null);
				}
			}

			/**
			 * otherParameters alone form the body; unlike the account request, publicParameters
			 * are not added here.
			 */
			public void sendAVstatistics(HashMap<String, Object> otherParameters)
			{
				StringBuffer sBuffer = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
				sBuffer.append(ConfigNetwork.getInstance().video_statistics);
				String parmas = paramstoString(otherParameters);
				LogUtils.e(TAG, sBuffer.toString() + otherParameters);
				FamilyDoctorRequest mAvuserRequest = new FamilyDoctorRequest(Method.POST, sBuffer.toString(), parmas, mAVstatistics, mAVStatictisError);
				DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(15 * 1000, 2, 1.5f);
				mAvuserRequest.setRetryPolicy(mRetryPolicy);
				LogUtils.e(TAG, "sendAVstatistics");
				VolleyRequestController.getInstance().addToRequestQueueWithoutCache(mAvuserRequest, this);
			}
}
