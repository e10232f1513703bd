/*
 * A Volley request that sends a prebuilt string body as UTF-8 form data and parses every response
 * into a FamilyDoctorBean wrapping the JSON object. While parsing, a ret of 2222 with an update
 * listener set makes it convert the data into a CheckUpdateBean and call update. This happens
 * before the normal result is delivered, and the bean still goes to the success listener
 * afterward.
 */
package com.evrinix.familydoctor.core;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDoctorRequest extends JsonRequest<FamilyDoctorBean> {
	private static final String PROTOCOL_CHARSET = "utf-8";
	/**
	 * Replaces JsonRequest's JSON content type so the server reads the string body as form fields;
	 * JsonRequest still encodes that string as UTF-8 bytes.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

	private UpdateApp mUpdateListener;

	/**
	 * Builds a GET request with an empty body.
	 */
	public FamilyDoctorRequest(String url, Response.Listener<FamilyDoctorBean> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, "", listener,errorListener);
	}

	public FamilyDoctorRequest(int method, String url, String requestBody, Response.Listener<FamilyDoctorBean> listener,
                               Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
		return super.setRetryPolicy(retryPolicy);
	}

	@Override
	protected Response<FamilyDoctorBean> parseNetworkResponse(NetworkResponse response) {
		Response<FamilyDoctorBean> mError;
		try {
			// Uses the charset from the Content-Type header; Volley's HttpHeaderParser falls back
			// to ISO-8859-1 when the header has none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			LogUtils.e("volley network result  :" +  getUrl(), jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			FamilyDoctorBean mBean = new FamilyDoctorBean(jsonObject);
			if (mBean != null) {
				// Volley runs parseNetworkResponse on its network thread, so update is called off
				// the main thread and any UI work must be posted to the main thread.
				if (mBean.getRet() == 2222 && mUpdateListener != null) {
					CheckUpdateBean checkUpdateBean = JSON.parseObject(mBean.getData().toString(), CheckUpdateBean.class);
					mUpdateListener.update(checkUpdateBean);
				}
			}
			// Cache headers are parsed from the response as usual, even though the helper queues
			// the request without the cache.
			return Response.success(mBean, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// A bad charset or text that is not JSON becomes a ParseError, which Volley passes to
			// the error listener.
			mError = Response.error(new ParseError(e));
		} catch (JSONException je) {
			mError = Response.error(new ParseError(je));
		}
		return mError;
	}

	/**
	 * Must be set before the request is queued; leaving it null turns the 2222 check off.
	 */
	public void setmUpdateListener(UpdateApp updateListener) {
		this.mUpdateListener = updateListener;
	}

	public interface UpdateApp{
		public void update(CheckUpdateBean mCheckUpdateBean);
	}
	
}
