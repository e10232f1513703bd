/*
 * Shows a web page whose url and title come from the launching intent, after wiping the WebView's
 * cookies and, for a user whose global bean has ret 1, setting a YZUserInfo cookie that holds the
 * saved user's account data as JSON. Load errors blank the page and show a retry view that reloads
 * the last failing URL. tel: links go to telePhone instead of the WebView. The back key first
 * walks the WebView history. onBack then sends an analytics event chosen by pageType and, when
 * isBackHome is set, opens login, phone binding or the home menu depending on the saved user info.
 */
package com.evrinix.familydoctor.home;

import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseWebViewActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.BindPhoneActivity;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.utils.NetworkUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页H5页面
 */
public class WebViewActivity extends BaseWebViewActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    //国际频道
	public static final int NUM_INTERNATIONAL=1; 
	//协议
	public static final int NUM_AGREEMENT=2;

    private LoadingView mLoadView;

    /**
     * When true, onBack opens a follow-up screen before finishing; read from the "isBackHome"
     * extra with a default of false.
     */
    private boolean isBackHome = false;
	/** 记录跳转来自哪里的网页 **/
	private int pageType = 0;
    private String title;
    private String url;
    private String mYaoCookie;
    /**
     * URL the retry view reloads: set to the intent url when it is loaded, then replaced by each
     * failing URL reported in onReceivedError.
     */
    private String mFailUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	initData();
    	// The header's left button goes straight to onBack and skips the WebView history that
    	// onBackPressed walks first.
    	setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
		mTintManager.setTintColor(ResUtil.getColor(R.color.button_red));
    	View view=findViewById(R.id.head_layout);
    	view.setBackgroundResource(R.color.button_red);
    }

    /**
     * Left empty, so this screen adds no JavaScript interfaces of its own.
     */
    @Override
    protected void addModuleJavaScriptInterface() {
    }
    
    /**
     * Reloads the global user bean from preferences first, then puts name, token, age, uid and
     * phone into one JSON object. If a put throws JSONException, the keys added before it stay.
     * The returned string becomes the YZUserInfo cookie value.
     */
    @Override
	protected String getYaoWangCookie() {
    	initUserData();
    	
    	UserBean mUserBean  = GlobalParameters.getInstance().getmUserBean();
    	JSONObject json = new JSONObject();
    	try {
			json.put("name", mUserBean.getData().getUser().getAccount());
			json.put("token", mUserBean.getData().getAccess_token());
			json.put("age", mUserBean.getData().getUser().getAge());
			json.put("uid", mUserBean.getData().getUser().getUid());
			json.put("phone", mUserBean.getData().getUser().getPhone());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String result = json.toString();

		return result;
	}
    
    /**
     * Replaces the global bean only when saved JSON exists, so with empty preferences the previous
     * global bean is kept.
     */
    public void initUserData() {
		// 将获取的token存入mUserBean
		String json = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
		if(!StringUtils.isEmpty(json)){
			GlobalParameters.getInstance().setmUserBean(JSON.parseObject(json, UserBean.class));
		}
	}

    @Override
    protected WebChromeClient webChromeClient() {
        YaoWebChromeClient client = new YaoWebChromeClient();
        return client;
    }

    @Override
    protected WebViewClient webViewClient() {
        return new HomeH5WebViewClient();
    }

    private void initData() {
        mLoadView = new LoadingView(this);
        if (null != getIntent()) {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
            isBackHome = getIntent().getBooleanExtra("isBackHome", false);
            pageType = getIntent().getIntExtra("pageType", 0);
        }
        initWebViewCookie();
        if (!TextUtils.isEmpty(title)) {
        		setHeaderTitle(title);
        }
        if (!TextUtils.isEmpty(url)&&(url.startsWith("http://")||url.startsWith("https://"))) {
        		mWebView.loadUrl(url);
        		LogUtils.e(TAG, "load:"+url);
        	mFailUrl = url;
        }
    }
    
    @Override
    protected void initWebViewCookie() {
    	// Every existing cookie is removed. YZUserInfo is set only if the global bean exists with
    	// ret 1, which is checked before getYaoWangCookie reloads the bean from preferences.
    	CookieSyncManager.createInstance(this); 
        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.removeAllCookie();
		UserBean mUserBean = GlobalParameters.getInstance().getmUserBean();
		if(mUserBean != null && mUserBean.getRet() == 1){
			mCookieManager.setCookie(".111.com.cn", "YZUserInfo="+getYaoWangCookie());
			CookieSyncManager.getInstance().sync(); 	
		}
    }
    
    private class HomeH5WebViewClient extends YaoWebViewClient{
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Remembering the failing URL makes retry reload the page that broke, not the starting
			// URL.
			mFailUrl = failingUrl;
			LogUtils.d(TAG, "errorCode="+errorCode+"   description="+description+"      failingUrl="+failingUrl);
			displayErrorView();
    	}

    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书校验失败时不加载页面
		}
		
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		CookieManager cookieManager = CookieManager.getInstance();  
    		String CookieStr = cookieManager.getCookie(url);  
    		// Logs only whether any cookie exists for the URL, never its value.
    		Log.e("webdev","Cookies = "+(CookieStr == null ? "none" : "set")); 
    		
    		super.onPageFinished(view, url);
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String urlstr) {
    		LogUtils.e(TAG, urlstr);
    		if (urlstr.startsWith("tel:")) {
    			telePhone(urlstr);
    			return true;
    		}else{
    			return super.shouldOverrideUrlLoading(view, urlstr);
    		}
    	}
    }

	private void displayErrorView() {
		// Loading an empty document hides the failed page's content behind the error view.
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mLoadView.displayErrorView(new LoadingView.Retry() {
			@Override
			public void retry() {
				// With a connection, retry steps back in the history if possible, then reloads
				// mFailUrl; without one it keeps the error view and shows a toast.
				if (NetworkUtils.isHaveInternet(WebViewActivity.this)) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}
					mWebView.loadUrl(mFailUrl);
				} else {
					// Passing this same Retry keeps the retry button working for another attempt.
					mLoadView.displayErrorView(this);
	                // 点击的时候网络不通，则toast提示
	                ToastUtil.showMessage(ResUtil.getString(R.string.familydoctor_no_internet));
				}
			}
		});
	}
    
    @Override
    public void onBackPressed() {
    	// History is walked only while the loading view is not visible; the error and loading
    	// views are cleared and the WebView shown before going back.
    	if (mWebView.canGoBack() && !mLoadView.isVisibility()) {
            mWebView.setVisibility(View.VISIBLE);
            mLoadView.dismissErrorView();
            mLoadView.dismissLoadView();
            mWebView.goBack();
        } else {
            onBack();
        }
    }

    @Override
    public void onBack() {
    	// Analytics are sent before any navigation, so every exit from the screen through onBack
    	// reports its pageType.
    	clickCollect();
        if (isBackHome) {
            // LoginActivity is the default. Saved info whose data has phone_ok 0 leads to
            // BindPhoneActivity, e.g. phone_ok 1 leads to HomeSildMenuActivity, and null data goes
            // to login. An exception keeps the choice made so far.
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            try {
            	LogUtils.e("Log","userInfo:"+(StringUtils.isEmpty(SharedPreferencesUtils.getUserinfoJson(getApplicationContext())) ? "empty" : "present"));
				if (StringUtils.isEmpty(SharedPreferencesUtils.getUserinfoJson(getApplicationContext()))) {
					intent = new Intent(WebViewActivity.this, LoginActivity.class);
				} else {
					String json = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
					if (!StringUtils.isEmpty(json)) {
						UserBean userBean = JSON.parseObject(json, UserBean.class);
						GlobalParameters.getInstance().setmUserBean(userBean);
						if(userBean != null && userBean.getData() != null) {
							if (userBean.getData().getPhone_ok() == 0) {
								intent = new Intent(WebViewActivity.this, BindPhoneActivity.class);
							} else {
								intent = new Intent(WebViewActivity.this, HomeSildMenuActivity.class);
							}
						}else{
							intent = new Intent(WebViewActivity.this, LoginActivity.class);
						}
					}
				}
			} catch (Exception e) {}
            if(intent != null) {
				startActivity(intent);
            }
        }
        // The activity always finishes here, whether or not another screen was started.
        finish();
        overridePendingTransition(R.anim.activity_left_harf_in, R.anim.activity_right_out);
    }
    
    /**
     * 统计资讯分类的返回
     */
    public void clickCollect(){
    	// 根据来自于哪里统计
    	switch (pageType) {
		// Only pageType 1 and 2 send events; the default 0 sends nothing.
		case NUM_INTERNATIONAL:
			MobclickAgent.onEvent(this, "international_yz_back");
			break;
        case NUM_AGREEMENT:
        	MobclickAgent.onEvent(this, "protocols_yz_back");
        	break;
		}
    }
}
