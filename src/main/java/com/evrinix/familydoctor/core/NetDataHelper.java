/*
 * Base for the network helpers: it turns a parameter map into a form body string, builds the
 * shared parameter map a caller starts from, and cancels requests tagged with the helper instance.
 * It also implements Volley's ErrorListener with an empty body, so failures sent to it are
 * ignored.
 */
package com.evrinix.familydoctor.core;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.constant.Strs;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;
import com.evrinix.familydoctor.utils.PackageUtils;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class NetDataHelper implements Response.ErrorListener {
	@SuppressWarnings("unused")
	private static final String TAG = NetDataHelper.class.getSimpleName();
	/**
	 * Cancels only the requests queued with this instance as the tag, such as those added by
	 * FamilyDoctorNetHelper's send methods.
	 */
	public void cancelPendingRequests() {
		VolleyRequestController.getInstance().cancelPendingRequests(NetDataHelper.this);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {

	}

	/**
	 * Joins the entries as key=value in the map's iteration order, appending each value's text
	 * unchanged; for a HashMap the order is unspecified, so {a=1, b=x} may give "a=1&b=x" or
	 * "b=x&a=1". A null value appears as "null", and a null or empty map returns null rather than
	 * "".
	 */
	protected String paramstoString(Map<String, Object> params) {
		if (params != null && params.size() > 0) {
			StringBuilder encodedParams = new StringBuilder();

			Iterator iter = params.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iter.next();
				encodedParams.append(entry.getKey());
				encodedParams.append('=');
				encodedParams.append(entry.getValue());
				// Adds '&' only between entries, so the body never ends with a separator.
				if(iter.hasNext()){
					encodedParams.append('&');
				}
			}

			LogUtils.e("volleyParams:" + encodedParams.toString());
			return encodedParams.toString();
		}
		return null;
	}

	/*保存公共请求参数*/
	public static HashMap<String, Object> publicParameters() {
		// Each call returns a new map, so a caller can add its own fields without touching other
		// requests.
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		/*反序列化用户信息*/
		String userJson =  SharedPreferencesUtils.getUserinfoJson();
		UserBean userBean;
		// When stored user JSON exists, each call parses it again and replaces the user in
		// GlobalParameters; with none stored, the in-memory user is left as it is.
		if(!TextUtils.isEmpty(userJson)) {
			userBean = JSON.parseObject(userJson, UserBean.class);
			GlobalParameters.getInstance().setmUserBean(userBean);
		}

		if(GlobalParameters.getInstance().getmUserBean()!=null) {
			// Without a user the token is sent as an empty string, so the key is always present.
			parameters.put(Strs.ACCESS_TOKEN, GlobalParameters.getInstance().getmUserBean().getData().getAccess_token());
		}else {
			parameters.put(Strs.ACCESS_TOKEN,"");
		}

		// Concatenating with "" turns each value into a String, so a null from a utility becomes
		// "null"; the channel value is put in as returned.
		parameters.put(Strs.APP_VERSION,""+PackageUtils.getVersionCode());
		parameters.put(Strs.SYSTEM,"android");
		parameters.put(Strs.SYSTEM_VERSION,""+DeviceInfoUtil.getVersionRELEASE());
		parameters.put(Strs.PHONE_MODEL,""+DeviceInfoUtil.getBrand());
		parameters.put(Strs.MEID,""+DeviceInfoUtil.getDeviceId());
		parameters.put(Strs.P_VERSION,""+PackageUtils.getVersionName());
		parameters.put(Strs.CHANNEL,PackageUtils.getUmengChannel());

		return parameters;
	}
}
