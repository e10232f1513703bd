/*
 * Base activity for pages shown in a WebView. On top of BaseActivity's layout, onCreate inflates
 * activity_webview into the content frame, builds a WebView in code, puts it into frame_content
 * and configures it. Subclasses supply the web view client and the chrome client; when either one
 * is null, the default inner class is used instead. They also supply the cookie text and may
 * override the title handling. Pages reach native code through the JavaScript bridge named
 * EvriNixJSBridge, which offers sharing, native navigation, common parameters, location and
 * toasts. Downloads go to other apps, and cookies are written only when a subclass calls
 * initWebViewCookie.
 */
package com.evrinix.familydoctor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.NetDataHelper;
import com.evrinix.familydoctor.h5nativemodule.ModuleBundle;
import com.evrinix.familydoctor.locationbaidu.LocationBean;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.share.ShareManager;
import com.evrinix.familydoctor.share.bean.ShareBean;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

/**
 * Webview调用Activity的基类,为了方便使用，可根据项目的实际net情况进行UI界面重写
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    private static final String TAG = BaseWebViewActivity.class.getSimpleName();

    /**
     * Shown and updated by YaoWebChromeClient while a page is loading.
     */
    protected ProgressBar mWebProgressBar;
    protected WebView mWebView;
    protected FrameLayout mFrameLayout;

    /**
     * Set only by initWebViewCookie; onDestroy checks it for null.
     */
    protected CookieManager mCookieManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which creates the content frame, and must come before
        // initView, because frame_content is part of this layout.
        setLayoutView(R.layout.activity_webview);
        initView();
        initWebView(mWebView);
    }

    private void initView() {
        // Built in code rather than in XML; it gets the webView id so it can still be found by id.
        mWebView = new WebView(this);
        mWebView.setId(R.id.webView);
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_content);
        mFrameLayout.addView(mWebView);
        mWebProgressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
    }

    /**
     * 初始化WebView
     *
     * @param webView
     */
    @SuppressWarnings("deprecation")
    protected void initWebView(WebView webView) {
        // Stores the WebView it was given, so a subclass that passes another WebView makes that
        // one the view destroyed in onDestroy and used by the bridge.
        mWebView = webView;
        WebSettings webViewSetting = webView.getSettings();
        // Pages that read the user agent see the default text followed by the ";yzappandroid"
        // suffix.
        String userAgentString = webViewSetting.getUserAgentString() + ";yzappandroid";
        webViewSetting.setUserAgentString(userAgentString);
        // 启用javascript
        webViewSetting.setJavaScriptEnabled(true);
        // 将控件获取焦点
        webView.requestFocus();
        // 设置WebChromeClient，处理与javascript 对话框、网站图标、网站标题、加载进度
        webView.setWebChromeClient(webChromeClient() == null ? new YaoWebChromeClient() : webChromeClient());
        //这个属性设置了页面的宽度是否全屏显示
        webViewSetting.setUseWideViewPort(true);
        //这个属性设置了页面是否加载 以概览模式 而且是全屏的
        webViewSetting.setLoadWithOverviewMode(true);
        //DOM Storage
        webViewSetting.setDomStorageEnabled(true);
        webViewSetting.setDatabaseEnabled(true);
        // getDir creates the private "databases" folder if it does not exist yet.
        String directory = webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webViewSetting.setDatabasePath(directory);
        webViewSetting.setAllowFileAccess(true);
        webViewSetting.setAppCacheEnabled(true);
        // LOAD_NO_CACHE loads pages from the network and does not read the HTTP cache.
        webViewSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webViewSetting.setAppCachePath(appCacheDir);
        // 8 * 1024 * 1024 = 8,388,608 bytes. The lines that follow install the download listener,
        // then the web view client (YaoWebViewClient when webViewClient() returns null), then the
        // bridge.
        webViewSetting.setAppCacheMaxSize(8 * 1024 * 1024);
        // 处理下载监听
        webView.setDownloadListener(new WebViewDownListener());
        // 设置WebViewClient，处理各种通知与请求事件
        webView.setWebViewClient(webViewClient() == null ? new YaoWebViewClient() : webViewClient());
        //添加js接口
        webView.addJavascriptInterface(addJavaInterface(), "EvriNixJSBridge");
    }

    /**
     * Final, so subclasses cannot replace the bridge object; every call returns a new
     * WebDefualtInterface.
     */
    protected final WebViewInterface addJavaInterface() {
        return new WebDefualtInterface();
    }

    /**
     * 初始化WebView Cookie
     */
    protected void initWebViewCookie() {
        // createInstance must come first; CookieSyncManager.getInstance, used further down, throws
        // if it has not been called.
        CookieSyncManager.createInstance(this);
        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // All cookies are cleared before anything is set. A null user bean, or a ret other than 1,
        // leaves no cookies at all.
        mCookieManager.removeAllCookie();
        UserBean userBean = GlobalParameters.getInstance().getmUserBean();
        if (userBean != null && userBean.getRet() == 1) {
            // The cookie value is "UserInfo=" followed by whatever getYaoWangCookie returns.
            mCookieManager.setCookie(".pharmacy.example", "UserInfo=" + getYaoWangCookie());
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 处理title
     *
     * @param title
     */
    protected void doHandleTitle(String title) {
    }

    @Override
    protected void onDestroy() {
        // Below API 21, cookies are cleared on exit, but only if initWebViewCookie ran.
        if (Build.VERSION.SDK_INT < 21 && mCookieManager != null) {
            mCookieManager.removeAllCookie();
        }
        // The WebView is cleared and destroyed before super.onDestroy takes the activity off the
        // container.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Webview添加自定义方法
     */
    protected abstract void addModuleJavaScriptInterface();

    /**
     * 添加Web页面跳转控件
     *
     * @return
     */
    protected abstract WebViewClient webViewClient();

    /**
     * 添加WebViewCharClient
     *
     * @return
     */
    protected abstract WebChromeClient webChromeClient();


    /**
     * 获取当前用户的Cookie
     *
     * @return
     */
    protected abstract String getYaoWangCookie();

    /**
     * 自定义WebChromeClient
     */
    public class YaoWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown at that value; at 100 it is hidden. For example, 40 shows
            // the bar at 40, and 100 hides it.
            LogUtils.d(TAG, "onProgressChanged:" + newProgress);
            // 自定义加载进度条
            if (newProgress < 100) {
                mWebProgressBar.setVisibility(View.VISIBLE);
                mWebProgressBar.setProgress(newProgress);
            } else {
                mWebProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.d(TAG, "onReceivedTitle");
            super.onReceivedTitle(view, title);
            // Runs after the default handling; doHandleTitle does nothing unless a subclass
            // overrides it.
            doHandleTitle(title);
        }

        @Override
        public void onRequestFocus(WebView view) {
            LogUtils.d(TAG, "onRequestFocus");
            super.onRequestFocus(view);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            LogUtils.d(TAG, "onJsAlert");
            PublicDialogUtils.getInstance().showOneButtonAlertDialog("提示", message, BaseWebViewActivity.this, "确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PublicDialogUtils.getInstance().dismissDialog();
                    // confirm lets the script that is blocked on alert() carry on; returning true
                    // tells the WebView that the dialog is handled here.
                    result.confirm();
                }
            }, false);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            LogUtils.d(TAG, "onJsConfirm");
            // Confirm, prompt and before-unload dialogs all use the default WebChromeClient
            // behaviour and only add logging.
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            LogUtils.d(TAG, "onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            LogUtils.d(TAG, "onJsBeforeUnload");
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    /**
     * 自定义WebViewClient
     */
    @SuppressWarnings("deprecation")
    public class YaoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d(TAG, "shouldOverrideUrlLoading");
            // The default returns false, so the WebView loads every URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d(TAG, "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d(TAG, "onPageFinished");
            super.onPageFinished(view, url);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.e(TAG, "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.e(TAG, "onReceivedSslError");
            // The base implementation cancels the load when there is an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    public interface WebViewInterface {
        @JavascriptInterface
        void shareSocial(String shareData); // 分享

    }

    /**
     * The WebView calls these bridge methods on its own background thread, not on the main thread.
     */
    protected class WebDefualtInterface implements WebViewInterface {

        @Override
        @JavascriptInterface
        public void shareSocial(String shareData) {
            try {
                // Any exception, including malformed JSON, is caught and logged; a null parse
                // result is skipped.
                ShareBean shareBean = JSON.parseObject(shareData, ShareBean.class);
                LogUtils.e(TAG, "JS----shareSocial:--" + shareData);
                if (shareBean != null) {
                    ShareManager.getInstance().shareActivity(BaseWebViewActivity.this, shareBean);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "shareSocial error");
            }
        }


        /**
         * 跳转到原生
         *
         * @param url
         * @param params 参数
         */
        @JavascriptInterface
        public void enterNativeWithData(String url, String params) {
            LogUtils.e(TAG, "url=" + url + "params=" + params);
            // Navigation is left to ModuleBundle, which gets this activity and the WebView.
            ModuleBundle.analysisModule(BaseWebViewActivity.this, mWebView, url, params);
        }

        /**
         * 获取项目公参
         *
         * @return
         */
        @JavascriptInterface
        public String getParamters() {
            // The common parameter map is serialised to a JSON string for the page.
            HashMap<String, Object> paraMap = NetDataHelper.publicParameters();
            String param = JSON.toJSONString(paraMap);
            LogUtils.e(TAG, "getParamters:" + param);
            return param;
        }

        /**
         * 获取位置信息 返回json字符串
         *
         * @return
         */
        @JavascriptInterface
        public String getLocation() {
            String city = LocationBean.getInstance().getCity();
            String provice = LocationBean.getInstance().getProvince();
            // Stays "{}" unless both city and province are non-empty. For example, a city with an
            // empty province still returns "{}". Otherwise the keys are "city" and "provice".
            String location = "{}";
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(provice)) {
                HashMap<String,Object> paramMap=new HashMap<String,Object>();
                paramMap.put("city",city);
                paramMap.put("provice",provice);
                location=JSON.toJSONString(paramMap);
            }
            return location;
        }

        /**
         * 显示一个toast
         *
         * @param msg 消息
         */
        @JavascriptInterface
        public void toast(String msg) {
            LogUtils.d(TAG, "do toast");
            ToastUtil.showMessage(msg);
        }

        /**
         * Callable from script but does nothing.
         */
        @JavascriptInterface
        public void show() {

        }
    }

    /**
     * 自定义下载监听
     */
    public class WebViewDownListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The URL goes to any app that handles ACTION_VIEW; if no app does, the exception is
            // only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG, "onDownloadStart: " + e);
            }
        }
    }

    /**
     * 手机拨打电话
     *
     * @param urlLink
     */
    protected void telePhone(String urlLink) {
        // The analytics event "call_call" is recorded before dialling. ACTION_CALL places the call
        // directly instead of opening the dialer, so the CALL_PHONE permission applies.
        MobclickAgent.onEvent(this, "call_call");
        Intent details = new Intent("android.intent.action.CALL",
                Uri.parse(urlLink));
        startActivity(details);
    }
}
