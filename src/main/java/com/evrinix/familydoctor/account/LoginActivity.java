/*
 * Runs the login screen: two text watchers enable the login button only while both fields hold
 * text, and loginCheck validates the input before loginRequest posts the trimmed account and
 * password through AccountNetHelper. LoginListener receives the reply and hands it to
 * loginRequestNet. On success, loginRequestNet parses the reply into a UserBean, saves the raw
 * JSON to preferences and puts the bean in GlobalParameters. It then opens either the bind-phone
 * screen or the home screen. The screen also exits on a double back press, and in debuggable
 * builds it offers a dialog for switching the network environment.
 */
package com.evrinix.familydoctor.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.account.net.AccountNetHelper;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.CommonUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.HashMap;

/**
 * 功能描述：登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = LoginActivity.class.getSimpleName();

	/**
	 * 用户名
	 */
	private String account;

	/**
	 * Set from the raw field text in loginCheck, then overwritten with the trimmed text in
	 * loginRequest.
	 */
	private String password;

	private EditText login_username_edit;
	private EditText login_password_edit;
	private Button loginBtn;
	private LinearLayout showpsword_imgbtn;
	private ImageView showpsword_img;
	private boolean isShowPasswrod = false;
	private TextView forgetPasswordBtn;
	private TextView tv_service_number;
	/**
	 * The last text reported by each field's watcher; both stay null until the field is first
	 * edited, so the login button stays disabled until both fields have been typed in.
	 */
	private CharSequence mUserNameChars;
	private CharSequence mPasswordChars;
	private UserBean userBean;

	/**
	 * 登陆网络帮助类
	 */
	private AccountNetHelper mLoginNetHelper;
	/***
	 * 登陆回调接口
	 */
	private NetDataListener<FamilyDoctorBean> mLoginListener;

	/**
	 * 退出使用
	 */
	private long curTime;

	/**
	 * The layout must be set before initView looks up views, and setDataToView writes into
	 * tv_service_number, so it has to run after initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_login);

		dismissHeaderLeftBtn();

		initView();
		setDataToView();
	}

	private void setDataToView() {
		// The label is only replaced when a non-empty service number is stored; otherwise the
		// layout's own text stays.
		if (!TextUtils.isEmpty(SharedPreferencesUtils
				.getServiceNumber(LoginActivity.this))) {
			tv_service_number.setText("客服电话："
					+ SharedPreferencesUtils
							.getServiceNumber(LoginActivity.this));
		}
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		login_username_edit = (EditText) findViewById(R.id.login_username_edit);
		login_password_edit = (EditText) findViewById(R.id.login_password_edit);
		loginBtn = (Button) findViewById(R.id.login_btn);
		showpsword_img = (ImageView) findViewById(R.id.showpsword_img);
		showpsword_imgbtn = (LinearLayout) findViewById(R.id.showpsword_imgbtn);
		forgetPasswordBtn = (TextView) findViewById(R.id.forget_password_btn);
		tv_service_number = (TextView) findViewById(R.id.tv_service_number);
		loginBtn.setOnClickListener(this);
		showpsword_imgbtn.setOnClickListener(this);
		forgetPasswordBtn.setOnClickListener(this);
		setHeaderTitle(R.string.login_loginbtn_text);
		// 头部右侧按钮
		setHeadRightBtn(R.string.login_registerbtn_text, new View.OnClickListener() {

			// 打开注册界面
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				// 设置Activity动画
				overridePendingTransition(R.anim.activity_right_in,
						R.anim.activity_left_harf_out);
			}
		});

		// The button starts unclickable; inputCheck is the only place that enables it.
		loginBtn.setClickable(false);

		login_username_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mUserNameChars = s;
				inputCheck();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		login_password_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPasswordChars = s;
				inputCheck();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 键盘确认键监听
		login_password_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// The keyboard's done action calls loginCheck without looking at the
						// button state, so loginCheck's own validation still applies; returning
						// true consumes every editor action.
						if ((actionId == EditorInfo.IME_ACTION_DONE)) {
							loginCheck();
						}
						return true;
					}
				});
	}

	/**
	 * Both fields need at least one character: for example, username "a" with an empty password
	 * gives the gray, unclickable button.
	 */
	public void inputCheck() {

		if (mUserNameChars != null && mUserNameChars.length() > 0
				&& mPasswordChars != null && mPasswordChars.length() > 0) {
			loginBtn.setBackgroundResource(R.drawable.btn_shape_red);
			loginBtn.setClickable(true);
		} else {
			loginBtn.setBackgroundResource(R.drawable.btn_shape_gray);
			loginBtn.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showpsword_imgbtn:

			// isShowPasswrod records which input type is active, so each tap flips between visible
			// text and masked password.
			if (!isShowPasswrod) {
				isShowPasswrod = true;
				login_password_edit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showpsword_img.setBackgroundResource(R.mipmap.password_view);

			} else {
				isShowPasswrod = false;
				// android:inputType="textPassword" 对应的值是129
				login_password_edit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showpsword_img.setBackgroundResource(R.mipmap.password_hide);
			}
			break;
		// 登录按钮
		case R.id.login_btn:
			loginCheck();
			break;
		case R.id.forget_password_btn:// 忘记密码
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
			// Finishing here means backing out of the find-password screen does not return to this
			// login screen.
			finish();
			// 设置Activity动画
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_left_harf_out);

			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast. The debug account opens the
	 * environment dialog only when FLAG_DEBUGGABLE is set; otherwise it goes through the ordinary
	 * checks. The length check counts untrimmed text, so "12345 " (six characters) passes here but
	 * is sent as five.
	 */
	public void loginCheck() {

		account = login_username_edit.getText().toString();
		password = login_password_edit.getText().toString();
		// 输入调试口令时弹出网络环境切换对话框
		if ("open-debug123".equals(account)
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			LogUtils.d(TAG, "CODE:" + account);
			initEnvironment();
		} else if (StringUtils.isEmpty(account)) {
			ToastUtil.showMessage(R.string.login_username_hint);
		} else if (StringUtils.isEmpty(password)) {
			ToastUtil.showMessage(R.string.login_password_hint);
		} else if (password.length() < 6) {
			ToastUtil.showMessage(R.string.login_password_error);
		} else {
			CommonUtils.hideKeyboard(LoginActivity.this);
			// 请求登陆方法
			loginRequest();
		}

	}

	/**
	 * 登录请求从服务器获取数据
	 */
	private void loginRequest() {
		// 加载进度dialog
		ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);
		// 网络帮助类
		if (this.mLoginNetHelper == null) {
			this.mLoginNetHelper = new AccountNetHelper();
		}
		// 网络回调接口
		if (mLoginListener == null) {
			mLoginListener = new LoginListener();
		}
		// 调用网络请求
		HashMap<String, Object> parameters = AccountNetHelper
				.publicParameters();
		parameters.put("account", login_username_edit.getText().toString()
				.trim());
		parameters.put("password", password = login_password_edit.getText()
				.toString().trim());
		// The listener has to be attached before the request is sent, because the reply is
		// delivered through it.
		this.mLoginNetHelper.setmLoginListener(mLoginListener);
		// 请求登陆方法
		this.mLoginNetHelper.sendLoginRequest(this, parameters);
	}

	/**
	 * 登录请求后的回调方法
	 * 
	 * @param data
	 */
	public void loginRequestNet(FamilyDoctorBean data) {
		// The raw JSON is parsed with fastjson; ret 1 means success and any other ret shows the
		// server's msg. When ret is 1 but data is null, nothing happens and the screen stays open.
		String logindata = data.getJsonObject().toString();
		userBean = JSON.parseObject(logindata, UserBean.class);
		if (userBean != null) {
			if (1 == userBean.getRet()) {
				if (userBean.getData() != null) {
					MobclickAgent.onEvent(LoginActivity.this, "start_loginSucc");
					// 保存登陆用户信息JSON
					SharedPreferencesUtils.saveUserInfoJSON(
							getApplicationContext(), logindata);
					// 将用户信息保存到内存
					GlobalParameters.getInstance().setmUserBean(userBean);
					// 未绑定手机跳绑定手机页
					Intent intent;
					// A phone_ok of 0 goes to phone binding without clearing other activities; any
					// other value clears all activities and opens the home screen.
					if (userBean.getData().getPhone_ok() == 0) {
						intent = new Intent(LoginActivity.this,
								BindPhoneActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.activity_right_in,
								R.anim.activity_left_harf_out);

					} else {
						FamilyDoctorApplication.getApp().removeAllActivity();
						intent = new Intent(LoginActivity.this,
								HomeSildMenuActivity.class);
						// getData is already known to be non-null here, which doShowWelcomeLogic
						// relies on when it reads the user.
						intent = doShowWelcomeLogic(userBean, intent);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.activity_right_in,
								R.anim.activity_left_harf_out);
					}
				}
			}
			// 登录失败，提示服务器返回的信息
			else {
				ToastUtil.showMessage(userBean.getMsg());
			}
		}

	}

	// 企业用户首次登录且有欢迎信息时，传给首页显示欢迎对话框
	private Intent doShowWelcomeLogic(UserBean userBean, Intent intent) {
		// Extras are added only when is_company_first_login is 1 and the message is non-empty; in
		// every other case the intent is returned unchanged.
		if (userBean != null) {
			if (userBean.getData().getUser() != null) {
				if (userBean.getData().getUser().getIs_company_first_login() == 1) {
					if(!TextUtils.isEmpty(userBean.getData().getUser().getMessage())){
						intent.putExtra("doShowWelcomeDialog", true);
						intent.putExtra("message", userBean.getData().getUser()
								.getMessage());
					}
				}
			}
		}

		return intent;
	}

	/***
	 * 登陆数据回调
	 */
	private class LoginListener implements NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// The progress dialog is dismissed before the null check, so it closes even when no
			// data arrives; null data then shows nothing.
			ProgressViewDialog.dismissDialog();
			if (data != null) {
				loginRequestNet(data);
			}

		}

	}

	@Override
	public void onBackPressed() {
		onBack();

	}

	@Override
	public void onBack() {
		// A first press, or one more than 2000 ms after the last, records the time and shows the
		// exit hint. A press within 2000 ms clears all activities and finishes. For example,
		// presses at t=0 and t=1500 exit; presses at t=0 and t=2500 show the hint again and
		// restart the window.
		if (curTime == 0 || System.currentTimeMillis() - curTime > 2000) {
			curTime = System.currentTimeMillis();
			ToastUtil.showMessage(ResUtil.getString(R.string.app_exit));
		} else if (curTime != 0 && System.currentTimeMillis() - curTime < 2000) {
			FamilyDoctorApplication.getApp().removeAllActivity();
			finish();
		}
	}

	// 环境切换调试页面
	private void initEnvironment() {
		// Each button sets the ConfigNetwork URL to its environment; only the production button
		// also calls setDebug(true). This dialog is reachable only from the debug branch of
		// loginCheck.
		new AlertDialog.Builder(LoginActivity.this)
				.setTitle("环境切换")
				.setMessage(
						"设置域名完成之后再重新登录，有内容则设置没有内容则选择的为默认")
				.setPositiveButton("开发环境（DEV）",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击"开发"
						ConfigNetwork.getInstance().setUrl(
								ConfigNetwork.NetType.DEV);
					}
				})
				.setNegativeButton("测试（Test）",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击"测试"
								ConfigNetwork.getInstance().setUrl(
										ConfigNetwork.NetType.SIT);
							}
						})
				.setNeutralButton("生产（PRD）",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击"生产"
								ConfigNetwork.getInstance()
										.setDebug(true);
								ConfigNetwork.getInstance().setUrl(
										ConfigNetwork.NetType.PRD);
							}
						}).show();
	}

}
