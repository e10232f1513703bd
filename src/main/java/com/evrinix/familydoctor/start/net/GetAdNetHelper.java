/*
 * Posts caller-supplied parameters to the advertise endpoint and forwards the reply without
 * parsing it. The single listener registered through setGetAdDataListener is read only when a
 * response or error arrives, so it must be set before then. Errors become onUpdate(null), and
 * cancelRequest drops pending requests that carry this helper as their tag.
 */
package com.evrinix.familydoctor.start.net;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

public class GetAdNetHelper<T> extends NetDataHelper {

	private NetDataListener<FamilyDoctorBean> getAdDataListener;

	/**
	 * Forwards the FamilyDoctorBean exactly as received, without checking ret or parsing any data.
	 */
	private Response.Listener<FamilyDoctorBean> mAdSuccess = new Response.Listener<FamilyDoctorBean>() {
		@Override
		public void onResponse(FamilyDoctorBean response) {
			if (getAdDataListener != null) {
				getAdDataListener.onUpdate(response);
			}
		}
	};

	private Response.ErrorListener mAdError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			if (getAdDataListener != null) {
				getAdDataListener.onUpdate(null);
			}

		}
	};

	public void sendNetRequest(RootActivity content,
			HashMap<String, Object> parameters) {
		StringBuffer baseUrl = new StringBuffer(
				ConfigNetwork.getInstance().domainUrl).append(
				ConfigNetwork.getInstance().advertise);
		// The caller's map is the whole input here and is flattened by paramstoString.
		String parmas = paramstoString(parameters);
		LogUtils.d("params", baseUrl.toString() + parmas);

		FamilyDoctorRequest request = new FamilyDoctorRequest(Method.POST,
				baseUrl.toString(), parmas, mAdSuccess, mAdError);
		request.setmUpdateListener(content);

		VolleyRequestController.getInstance().addToRequestQueueWithoutCache(
				request, this);

	}

	public void setGetAdDataListener(
			NetDataListener<FamilyDoctorBean> getAdDataListener) {
		this.getAdDataListener = getAdDataListener;
	}

	public void cancelRequest() {

		// Uses this helper as the tag, the same object passed when sendNetRequest queued its
		// requests.
		VolleyRequestController.getInstance().cancelPendingRequests(this);

	}
}
