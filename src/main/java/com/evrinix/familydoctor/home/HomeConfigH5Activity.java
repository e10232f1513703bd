/*
 * Shows an H5 page described by a HomeH5ConfigBean in the WebView that BaseWebViewActivity
 * provides. onCreate first runs initData, which reads the bean from the launching intent, resets
 * cookies, sets a user cookie when logged in, sets the title and loads the URL. It then colours
 * the header and can add a share button. HomeH5WebViewClient shows a progress dialog while pages
 * load. On load or SSL errors it blanks the page and shows LoadingView's retry view, which reloads
 * mFailUrl. Back navigation steps back through WebView history until mLoadView reports itself
 * visible.
 */
package com.evrinix.familydoctor.home;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseWebViewActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.NetworkUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeConfigH5Activity extends BaseWebViewActivity {

    private static final String TAG = HomeConfigH5Activity.class.getSimpleName();
    /**
     * URL the retry view reloads: first the initial URL from initData, then each URL passed to
     * onReceivedError.
     */
    private String mFailUrl;

    private LoadingView mLoadView;
    private String mYaoCookie;
    private String mH5Title;
    private String mLoadUrl;
    /**
     * Stays null when the intent lacks the extra, so every read of its flags checks for null
     * first.
     */
    private HomeH5ConfigBean mH5Bean;
    private View head_layout;
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the header setup so that mH5Bean is already read when redHead and
        // isShowShare are checked below.
        initData();
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(HomeConfigH5Activity.this, "medical_yz_back");
                finish();
            }
        });

        // The default tint is black, to match the black header set just below.
        mTintManager.setTintColor(ResUtil.getColor(R.color.black));

        head_layout=findViewById(R.id.head_layout);
        head_layout.setBackgroundResource(R.color.black);
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // redHead switches the header, the status tint and the navigation bar tint to red.
        if(mH5Bean!=null&&mH5Bean.redHead){
            head_layout.setBackgroundResource(R.color.button_red);
            mTintManager.setTintColor(ResUtil.getColor(R.color.button_red));
            mTintManager.setNavigationBarTintColor(ResUtil.getColor(R.color.button_red));
        }

        // The share button appears only when the bean asks for it, and tapping it runs the page's
        // own share script.
        if(mH5Bean!=null&&mH5Bean.isShowShare) {

            if (rightButton == null)
                rightButton = (Button) findViewById(R.id.headbar_right_btn);

            if (rightButton != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setBackgroundResource(R.mipmap.icon_share_news);

                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doShare();
                    }
                });

                // Showing the share button also turns both tints red, even when redHead is false.
                mTintManager.setTintColor(ResUtil.getColor(R.color.button_red));
                mTintManager.setNavigationBarTintColor(ResUtil.getColor(R.color.button_red));
            }
        }

        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void doShare() {

        if(mWebView!=null){
            // Loading a javascript: URL runs the global sharewx function in the current page, so
            // the loaded page must define it.
            mWebView.loadUrl("javascript:sharewx();");
        }
    }

    /**
     * Reads the bean from the intent, prepares cookies, then sets the header title and loads the
     * URL. The order matters: the cookie must be in place before the first request.
     */
    private void initData() {

        mLoadView = new LoadingView(this);


        Bundle bundle = getIntent().getExtras();
        // Without the extra, the title, URL and cookie fields stay null, so no title is set and
        // nothing is loaded.
        if (bundle != null && bundle.containsKey(ConfigH5Manager.BUNDLE_KEY)) {
            mH5Bean = bundle.getParcelable(ConfigH5Manager.BUNDLE_KEY);
            mYaoCookie = mH5Bean.cookie;
            mH5Title = mH5Bean.title;
            mLoadUrl = mH5Bean.loadUrl;
        } else {
            LogUtils.e(TAG, "bundle error");
        }

        initWebViewCookie();


        if (!TextUtils.isEmpty(mH5Title)) {
            setHeaderTitle(mH5Title);
        }

        if (!TextUtils.isEmpty(mLoadUrl) && (mLoadUrl.startsWith("http://") || mLoadUrl.startsWith("https://") || mLoadUrl.startsWith("file:///android_asset"))) {
            LogUtils.e(TAG, "load:" + mLoadUrl);
            mWebView.loadUrl(mLoadUrl);
            mFailUrl = mLoadUrl;
        }
    }

    /**
     * The page's own title replaces the header only when the bean's title is exactly "企业商城";
     * otherwise the header keeps mH5Title.
     */
    @Override
    protected void doHandleTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            if ("企业商城".equals(mH5Bean.title)) {
                setHeaderTitle(title);
            }
        }
    }

    @Override
    protected void addModuleJavaScriptInterface() {
    }

    @Override
    protected WebChromeClient webChromeClient() {
        return new YaoWebChromeClient();
    }

    /**
     * Clears every cookie first, then sets a YZUserInfo cookie holding the user's JSON only when
     * the in-memory user bean has ret 1, and syncs it.
     */
    @Override
    protected void initWebViewCookie() {
        CookieSyncManager.createInstance(this);
        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.removeAllCookie();
        UserBean userBean = GlobalParameters.getInstance().getmUserBean();
        if (userBean != null && userBean.getRet() == 1) {
            mCookieManager.setCookie(".111.com.cn", "YZUserInfo=" + getYaoWangCookie());
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected WebViewClient webViewClient() {
        HomeH5WebViewClient client = new HomeH5WebViewClient();
        return client;
    }

    /**
     * Reloads the user from shared preferences, then serialises name, token, age, uid and phone
     * into a JSON string. If a put throws, the fields added so far are still returned.
     */
    @Override
    protected String getYaoWangCookie() {

        initUserData();

        UserBean bean = GlobalParameters.getInstance().getmUserBean();
        JSONObject object = new JSONObject();
        try {
            object.put("name", bean.getData().getUser().getAccount());
            object.put("token", bean.getData().getAccess_token());
            object.put("age", bean.getData().getUser().getAge());
            object.put("uid", bean.getData().getUser().getUid());
            object.put("phone", bean.getData().getUser().getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cookie = object.toString();
        return cookie;
    }

    /**
     * Replaces the global user bean with the one parsed from the stored JSON; an empty stored
     * string leaves the current bean as it is.
     */
    public void initUserData() {
        String data;
        data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
        if (!StringUtils.isEmpty(data)) {
            GlobalParameters.getInstance().setmUserBean(JSON.parseObject(data, UserBean.class));
        }
    }

    /**
     * Pairs the progress dialog with page loads and routes load failures to the error view.
     */
    private class HomeH5WebViewClient extends YaoWebViewClient {

        /**
         * Keeps the failing URL so that retry reloads the page that actually failed, not just the
         * first one.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ProgressViewDialog.dismissDialog();
            mFailUrl = failingUrl;
            LogUtils.d(TAG, "errorCode=" + errorCode + "   description=" + description + "      failingUrl=" + failingUrl);
            displayErrorView();
        }

        /**
         * The SSL error is cancelled without updating mFailUrl, so retry loads the last recorded
         * URL.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            ProgressViewDialog.dismissDialog();
            displayErrorView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ProgressViewDialog.dismissDialog();
            Log.e("devtag", "url=" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is shown on every page start and dismissed in onPageFinished or the error
            // callbacks.
            ProgressViewDialog.show(getSupportFragmentManager());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.e(TAG, url);

            boolean b = false;
            // tel: links go to telePhone and are consumed by returning true; every other URL is
            // handled by YaoWebViewClient.
            if (url.startsWith("tel:")) {
                telePhone(url);
                b = true;
            } else {
                b = super.shouldOverrideUrlLoading(view, url);
            }
            return b;
        }
    }

    private void displayErrorView() {
        // Blanks the WebView so the failed content does not stay behind the error view.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mLoadView.displayErrorView(new LoadingView.Retry() {
            @Override
            public void retry() {
                // With a connection, it steps back once if there is history, then loads mFailUrl.
                // Without one, it shows the error view again with this same retry handler and a
                // toast.
                if (NetworkUtils.isHaveInternet(HomeConfigH5Activity.this)) {
                    if (mWebView.canGoBack())
                        mWebView.goBack();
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
        // Logs an analytics event only when the page title is "处方".
        if ("处方".equals(mH5Title)) {
            MobclickAgent.onEvent(HomeConfigH5Activity.this, "prescription_yz_back");
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back in WebView history and hides the loading and error views, unless there is no
        // history or mLoadView reports itself visible; then it falls through to the base onBack.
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
