/*
 * Sends a POST to the check-update endpoint with the shared public parameters and parses the reply
 * into a CheckUpdateBean. checkUpdateRequest builds the URL and body, wraps the caller's
 * NetDataListener in a ResponseSuccessListener and a ResponseErrorListener, and queues the request
 * with this helper as its tag. On a usable reply, the success listener saves the raw JSON to
 * shared preferences and publishes the bean through GlobalParameters. It may also replace
 * ConfigNetwork's image host before calling back. Network errors and parse errors call back with
 * null.
 */
package com.evrinix.familydoctor.start.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.VolleyRequestController;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

/**
 * 检查更新请求数据助手
 * 
 * @param <T>
 */
public class CheckUpdateNetHelper<T> extends NetDataHelper{

    /** 打印Log所需标签 */
    private static final String TAG = CheckUpdateNetHelper.class.getSimpleName();

    /**
     * The URL is domainUrl followed by the checkup path, and the body is publicParameters()
     * flattened by paramstoString. Whatever class is passed as javaBean, the success listener
     * always parses the reply as CheckUpdateBean.
     */
    public void checkUpdateRequest(RootActivity rootActivity,NetDataListener<FamilyDoctorBean> callBack, Class<T> javaBean) {

        StringBuffer baseUrl = new StringBuffer(ConfigNetwork.getInstance().domainUrl).append(ConfigNetwork.getInstance().checkup);
        String parmas = paramstoString(publicParameters());
        LogUtils.d(TAG, baseUrl.toString() + parmas);
        // 未对返回json进一步解析的javaBean
        com.android.volley.Response.Listener successListener = new ResponseSuccessListener(callBack, javaBean);
        // 返回错误
        com.android.volley.Response.ErrorListener errorListener = new ResponseErrorListener(callBack);

        FamilyDoctorRequest request = new FamilyDoctorRequest(Method.POST, baseUrl.toString(), parmas, successListener, errorListener);
        request.setmUpdateListener(rootActivity);
        // The request is queued with this helper as its tag, so a cancel by tag has to pass this
        // same instance.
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
        public ResponseSuccessListener(NetDataListener<FamilyDoctorBean> callBack, Class<T> javaBean) {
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

            // A null reply and a failed parse both reach the caller as onUpdate(null). A reply
            // whose ret is not 1, or whose JSON object is null, produces no callback at all.
            if (response == null) {
                if (null != mCallbackListener) {
                    mCallbackListener.onUpdate(null);
                }
            } else {

                // 返回值为1且有数据时才解析
                if (response.getRet() == 1 && response.getJsonObject() != null) {
                    LogUtils.i("volley", "request　observer  :" + response.getJsonObject().toString());
                    // 解析数据并设置回调数据
                    try {
                        // The bean is parsed from getData(), whereas the string saved to
                        // preferences just below is the full getJsonObject() text.
                        CheckUpdateBean javabean = JSON.parseObject(response.getData().toString(), CheckUpdateBean.class);
                        // This check is false only when parseObject returned null. In that case
                        // nothing is saved or published, but the null bean is still set on the
                        // response and passed to the caller.
                        if (javabean instanceof CheckUpdateBean) {
                            SharedPreferencesUtils.saveCheckUpdateJSON(response.getJsonObject().toString());
                            GlobalParameters.getInstance().setmCheckUpdate(javabean);
                            // The image host changes only when image_host is non-empty; otherwise
                            // imgHostUrl keeps its earlier value.
                            if(!StringUtils.isEmpty(javabean.getSys().getImage_host())){
                                // If getSys() returns null, the exception is thrown after
                                // preferences and GlobalParameters have already been updated, and
                                // the catch below then reports null to the caller.
                                ConfigNetwork.getInstance().imgHostUrl = javabean.getSys().getImage_host();
                            }
                        }
                        // The caller reads the parsed CheckUpdateBean from the FamilyDoctorBean
                        // through this field rather than from a separate argument.
                        response.setResponeData(javabean);

                        if (null != mCallbackListener) {
                            mCallbackListener.onUpdate(response);
                        }
                    } catch (Exception e) {
                        // Any exception raised while parsing, saving, publishing or inside the
                        // caller's callback lands here.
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
            // Every VolleyError maps to onUpdate(null), the same value a bad reply produces, so
            // the caller cannot tell the two apart.
            if (mCallbackListener != null) {
                mCallbackListener.onUpdate(null);
            }

        }
    }

}
