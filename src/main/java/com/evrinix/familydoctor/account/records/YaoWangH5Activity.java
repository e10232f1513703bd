package com.evrinix.familydoctor.account.records;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseWebViewActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.utils.NetworkUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

/**
 * 药王城打开H5的页面
 */
public class YaoWangH5Activity extends BaseWebViewActivity {
    private static final String TAG = YaoWangH5Activity.class.getSimpleName();
    private LoadingView mLoadView;
    private String mLoadUrl;// 跳转到webview的地址
    /**
     * This is handed to the base class through getYaoWangCookie. It stays null when the Intent has
     * no extras.
     */
    private String mYaoCookie;
    private String mH5Title;
    /**
     * This starts as the first URL loaded and is overwritten by each failing URL, so retry reloads
     * the page that broke rather than the entry page.
     */
    private String mFailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the default header title. initData replaces it when the extras carry a non-empty
        // title.
        setHeaderTitle(ResUtil.getString(R.string.yao_h5_title));
        initData();
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 友盟统计
                MobclickAgent.onEvent(YaoWangH5Activity.this, "medical_yz_back");

                finish();
            }
        });
    }

    private void initData() {
        // This must exist before any load, because the error callback, retry and onBack all use
        // mLoadView.
        mLoadView = new LoadingView(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras all three fields stay null. getYaoWangCookie then returns "", and the URL
        // check below skips loading.
        if (bundle != null) {
            mYaoCookie = bundle.getString("yao_cookie", "");
            mH5Title = bundle.getString("title", "");
            mLoadUrl = bundle.getString("loadurl", "");
        }
        initWebViewCookie();
        if (!TextUtils.isEmpty(mH5Title)) {
            setHeaderTitle(mH5Title);
        }
        if (!TextUtils.isEmpty(mLoadUrl) && (mLoadUrl.startsWith("http://") || mLoadUrl.startsWith("https://"))) {
            mWebView.loadUrl(mLoadUrl);
            LogUtils.e(TAG, "load:" + mLoadUrl);
            // This gives retry a target even if the error callback never reports a failing URL.
            mFailUrl = mLoadUrl;
        }
    }

    @Override
    protected void addModuleJavaScriptInterface() {
    }

    @Override
    protected String getYaoWangCookie() {
        // Null is turned into "", so callers always get a non-null cookie.
        return mYaoCookie == null ? "" : mYaoCookie;
    }

    @Override
    protected WebChromeClient webChromeClient() {
        return new YaoH5WebChromeClient();
    }

    @Override
    protected WebViewClient webViewClient() {
        return new YaoH5WebViewClient();
    }

    private class YaoH5WebViewClient extends YaoWebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failing URL is kept so that retry reloads this exact page.
            mFailUrl = failingUrl;
            LogUtils.d(TAG, "errorCode=" + errorCode + "   description=" + description + "      failingUrl=" + failingUrl);
            displayErrorView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A "tel:" link goes to telePhone and is consumed by returning true, so the WebView
            // does not try to open it. Every other URL uses the base behaviour.
            LogUtils.e(TAG, url);
            if (url.startsWith("tel:")) {
                telePhone(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class YaoH5WebChromeClient extends YaoWebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * 显示加载失败界面
     */
    private void displayErrorView() {
        // 清空界面
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        // 设置刷新，重新加载方法
        mLoadView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                // Retry reloads only when a network is available. Otherwise it shows the error
                // view again, passing this same Retry, so the next tap tries again, and it shows a
                // no-internet toast.
                if (NetworkUtils.isHaveInternet(YaoWangH5Activity.this)) {
                    // 重置WebView
                    if (mWebView.canGoBack()) {
                        // This steps back one history entry when possible, then loads mFailUrl.
                        mWebView.goBack();
                    }
                    mWebView.loadUrl(mFailUrl);
                } else {
                    mLoadView.displayErrorView(this);
                    ToastUtil.showMessage(ResUtil.getString(R.string.familydoctor_no_internet));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying this activity ends the whole app process, including any other activities in
        // it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // The hardware back key shares the same history-aware logic as onBack.
        onBack();
    }

    @Override
    public void onBack() {
        // This navigates back inside the page only when there is history and LoadingView reports
        // it is not visible. The error and loading views are cleared first. Otherwise the base
        // onBack runs.
        if (mWebView.canGoBack() && !mLoadView.isVisibility()) {
            mWebView.setVisibility(View.VISIBLE);
            mLoadView.dismissErrorView();
            mLoadView.dismissLoadView();
            mWebView.goBack();
        } else {
            super.onBack();
        }
    }
}
