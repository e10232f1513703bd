/*
 * Turns a Volley error into a message string taken from the app's string resources. getMessage
 * tests the error type in a fixed order. Server and authentication failures go to
 * handleServerError, which puts the HTTP status into a generic message when a response exists.
 * Anything unmatched gets the slow-network message.
 */
package com.evrinix.familydoctor.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.ResUtil;

public class VolleyErrorHelper {
	@SuppressWarnings("unused")
	private static final String TAG = VolleyErrorHelper.class.getSimpleName();

	public static String getMessage(Object error) {
		// The order matters: NoConnectionError is a subclass of NetworkError, so testing
		// NetworkError first would hide the no-connection message.
		if (error instanceof TimeoutError) {
			return ResUtil.getString(R.string.familydoctor_netWorkTimeOut);
		} else if (error instanceof NoConnectionError) {// 当前无可用的网络连接
			return ResUtil.getString(R.string.familydoctor_no_internet);
		} else if (error instanceof NetworkError) {// 当网络无连接或者服务器无响应时
			return ResUtil.getString(R.string.familydoctor_networkerror);
		} else if (error instanceof ParseError) {// 在调用parseNetworkResponse解析失败时
			return ResUtil.getString(R.string.familydoctor_network_response_parse_error);
		} else if (isServerProblem(error)) {
			return handleServerError(error, FamilyDoctorApplication.getApp());
		}
		// Any other object, null included, falls through to the slow-network message.
		return ResUtil.getString(R.string.familydoctor_slow_network_speed);
	}

	/**
	 * Determines whether the error is related to server
	 */
	private static boolean isServerProblem(Object error) {
		// Authentication failures count as server problems here, so they also show a status code.
		return (error instanceof ServerError || error instanceof AuthFailureError);
	}

	/**
	 * Handles the server error: shows the status code if there is a
	 * response, otherwise a stock network error message.
	 */
	private static String handleServerError(Object err, Context context) {
		// The cast holds because getMessage calls this only after isServerProblem has matched one
		// of the two VolleyError subclasses.
		VolleyError error = (VolleyError) err;

		NetworkResponse response = error.networkResponse;

		if (response != null) {
			String errorDetails = ResUtil.getString(R.string.familydoctor_generic_server_error);
			// The response's status code, for example 503, fills the format placeholder in the
			// generic server-error string.
			return String.format(errorDetails, response.statusCode);

		} else {
			return ResUtil.getString(R.string.familydoctor_networkerror);
		}
	}
}
