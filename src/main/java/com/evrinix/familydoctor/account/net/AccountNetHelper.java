/*
 * Sends six account POST requests (login, register, bind phone number, complete profile, change
 * password, modify profile) and routes each outcome to its own settable listener. Each send method
 * builds the URL from ConfigNetwork's domain URL plus an endpoint path, turns the parameter map
 * into a string with paramstoString from NetDataHelper, and hands a FamilyDoctorRequest to
 * VolleyRequestController along with this helper. Each request kind has a fixed pair of Volley
 * callbacks stored in fields: success forwards the FamilyDoctorBean to the matching listener, and
 * failure shows a toast and then passes null. A listener is read only when its callback runs, so
 * it must be set before the response arrives or the result is dropped.
 */
package com.evrinix.familydoctor.account.net;

import com.android.volley.Request;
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

/**
 * 用户账户请求类
 */

public class AccountNetHelper extends NetDataHelper {

    /**
     * Log tag for the debug lines that print each request URL.
     */
    private static final String TAG = AccountNetHelper.class.getSimpleName();

    /**
     * Each request kind has exactly one listener slot. It receives the response bean on success or
     * null on failure, so null is how callers detect failure. Two overlapping requests of the same
     * kind both report to whichever listener is set at the moment each one finishes.
     */
    private NetDataListener<FamilyDoctorBean> mLoginListener;
    private NetDataListener<FamilyDoctorBean> mRegisterListener;
    private NetDataListener<FamilyDoctorBean> mBindMobileListener;
    private NetDataListener<FamilyDoctorBean> mPrefectInfoListener;
    private NetDataListener<FamilyDoctorBean> mResetPassworNetListener;
    private NetDataListener<FamilyDoctorBean> mModifyUserInfoNetListener;

    /**
     * Forwards the parsed response unchanged, and does nothing if no login listener is set.
     */
    private Response.Listener mLoginSuccess = new Response.Listener<FamilyDoctorBean>() {
        @Override
        public void onResponse(FamilyDoctorBean response) {
            if (mLoginListener != null) {
                mLoginListener.onUpdate(response);
            }
        }
    };

    /**
     * Unlike the other five error callbacks, this one shows a message derived from the specific
     * VolleyError through VolleyErrorHelper, not the generic network-error toast, before reporting
     * null.
     */
    private Response.ErrorListener mLoginError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showMessage(VolleyErrorHelper.getMessage(error));
            if (mLoginListener != null) {
                mLoginListener.onUpdate(null);
            }
        }
    };

    private Response.Listener mRegisterSuccess = new Response.Listener<FamilyDoctorBean>() {
        @Override
        public void onResponse(FamilyDoctorBean response) {
            if (mRegisterListener != null) {
                mRegisterListener.onUpdate(response);
            }
        }
    };

    /**
     * Shows the same generic network-error toast whatever the error kind, then reports null so the
     * caller can tell failure apart from a response.
     */
    private Response.ErrorListener mRegisterError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showNetErrorMessage();
            if (mRegisterListener != null) {
                mRegisterListener.onUpdate(null);
            }
        }
    };

    /**
     * Success and error callbacks for phone binding follow the same forward-or-null pattern, tied
     * to mBindMobileListener.
     */
    private Response.Listener mBindSuccess = new Response.Listener<FamilyDoctorBean>() {
        @Override
        public void onResponse(FamilyDoctorBean response) {
            if (mBindMobileListener != null) {
                mBindMobileListener.onUpdate(response);
            }
        }
    };

    private Response.ErrorListener mBindError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showNetErrorMessage();
            if (mBindMobileListener != null) {
                mBindMobileListener.onUpdate(null);
            }
        }
    };

    /**
     * Profile completion, password change and profile modification callbacks below repeat the
     * pattern. Each forwards to its own listener field and never to another request's listener.
     */
    private Response.Listener mPrefectSuccess = new Response.Listener<FamilyDoctorBean>() {
        @Override
        public void onResponse(FamilyDoctorBean response) {

            if (mPrefectInfoListener != null) {
                mPrefectInfoListener.onUpdate(response);
            }

        }
    };

    private Response.ErrorListener mPrefectError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showNetErrorMessage();

            if (mPrefectInfoListener != null) {
                mPrefectInfoListener.onUpdate(null);
            }

        }
    };

    private Response.Listener mResetPasswordSuccess = new Response.Listener<FamilyDoctorBean>() {
        @Override
        public void onResponse(FamilyDoctorBean response) {

            if (mResetPassworNetListener != null) {
                mResetPassworNetListener.onUpdate(response);
            }

        }
    };

    private Response.ErrorListener mResetPasswordError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showNetErrorMessage();

            if (mResetPassworNetListener != null) {
                mResetPassworNetListener.onUpdate(null);
            }

        }
    };

    private Response.Listener mModifyUserInfoSuccess = new Response.Listener<FamilyDoctorBean>() {
        @Override
        public void onResponse(FamilyDoctorBean response) {

            if (mModifyUserInfoNetListener != null) {
                mModifyUserInfoNetListener.onUpdate(response);
            }

        }
    };

    private Response.ErrorListener mModifyUserInfoError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showNetErrorMessage();

            if (mModifyUserInfoNetListener != null) {
                mModifyUserInfoNetListener.onUpdate(null);
            }

        }
    };

    /**
     * Each setter replaces any earlier listener for its request kind, so the last one set wins.
     * Passing null silences that kind's callbacks but still lets the error toast appear.
     */
    public void setmLoginListener(NetDataListener<FamilyDoctorBean> mLoginListener) {
        this.mLoginListener = mLoginListener;
    }

    public void setmRegisterListener(NetDataListener<FamilyDoctorBean> mRegisterListener) {
        this.mRegisterListener = mRegisterListener;
    }


    public void setmBindMobileListener(NetDataListener<FamilyDoctorBean> mBindMobileListener) {
        this.mBindMobileListener = mBindMobileListener;
    }

    public void setmPrefectInfoListener(NetDataListener<FamilyDoctorBean> mPrefectInfoListener) {
        this.mPrefectInfoListener = mPrefectInfoListener;
    }

    public void setmResetPassworNetListener(NetDataListener<FamilyDoctorBean> mResetPassworNetListener) {
        this.mResetPassworNetListener = mResetPassworNetListener;
    }

    public void setmModifyUserInfoNetListener(NetDataListener<FamilyDoctorBean> mModifyUserInfoNetListener) {
        this.mModifyUserInfoNetListener = mModifyUserInfoNetListener;
    }

    /**
     * 登录:1
     */

    public void sendLoginRequest(RootActivity content, HashMap<String, Object> parameters) {

        // The URL is domainUrl followed directly by loginUrl. append adds no separator, so any
        // slash between them has to come from the configured strings.
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().loginUrl);

        // The parameter map is turned into a single string here, and that string becomes the
        // request payload.
        String parmas = paramstoString(parameters);

        LogUtils.d(TAG, baseUrl.toString());

        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl
                .toString(), parmas, mLoginSuccess,
                mLoginError);

        // The calling activity is attached to the request through setmUpdateListener.
        request.setmUpdateListener(content);

        // After queuing, the outcome arrives later through mLoginSuccess or mLoginError, not as a
        // return value, which is why this method is void.
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);

    }

    /**
     * 注册:2
     */
    public void sendRegisterRequest(RootActivity content, HashMap<String, Object> parameters) {

        // Same construction, using registerUrl. The outcome reaches mRegisterListener through
        // mRegisterSuccess or mRegisterError.
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().registerUrl);

        String parmas = paramstoString(parameters);

        LogUtils.d(TAG, baseUrl.toString());

        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(),
                parmas, mRegisterSuccess,
                mRegisterError);

        request.setmUpdateListener(content);

        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);


    }

    /**
     * 绑定手机号:3
     */
    public void sendBindMobileRequest(RootActivity content, HashMap<String, Object> parameters) {

        // The endpoint path comes from bundlePhoneUrl, and results go through mBindSuccess or
        // mBindError.
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().bundlePhoneUrl);

        String parmas = paramstoString(parameters);

        // The parameter string is appended straight after the URL for the log line, with no
        // separator between them.
        LogUtils.d(TAG, baseUrl.toString() + parmas);

        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(),
                parmas, mBindSuccess,
                mBindError);

        request.setmUpdateListener(content);

        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);

    }

    /**
     * 完善个人资料:4
     */
    public void sendPrefectRequest(RootActivity content, HashMap<String, Object> parameters) {

        // The endpoint path comes from perfectUrl, and the outcome is delivered to
        // mPrefectInfoListener.
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().perfectUrl);

        String parmas = paramstoString(parameters);

        LogUtils.d(TAG, baseUrl.toString() + parmas);

        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(),
                parmas, mPrefectSuccess,
                mPrefectError);

        request.setmUpdateListener(content);

        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);

    }

    /**
     * 修改密码：5
     */
    public void sendResetPasswordRequest(RootActivity content, HashMap<String, Object> parameters) {

        // The endpoint path comes from resetPasswordUrl, and the outcome is delivered to
        // mResetPassworNetListener.
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().resetPasswordUrl);

        String parmas = paramstoString(parameters);

        LogUtils.d(TAG, baseUrl.toString());

        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(),
                parmas, mResetPasswordSuccess,
                mResetPasswordError);

        request.setmUpdateListener(content);

        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);

    }

    /**
     * 修改个人资料:6
     */
    public void sendModifyUserInfoRequest(RootActivity content, HashMap<String, Object> parameters) {

        // The endpoint path comes from modifyUserInfoUrl, and the outcome is delivered to
        // mModifyUserInfoNetListener.
        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl);
        baseUrl.append(ConfigNetwork.getInstance().modifyUserInfoUrl);

        String parmas = paramstoString(parameters);

        LogUtils.d(TAG, baseUrl.toString() + parmas);

        FamilyDoctorRequest request = new FamilyDoctorRequest(Request.Method.POST, baseUrl.toString(),
                parmas, mModifyUserInfoSuccess,
                mModifyUserInfoError);

        request.setmUpdateListener(content);

        // Like every send method here, this queues the request and returns at once; the caller
        // hears back only through the listener set earlier.
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, this);

    }


}
