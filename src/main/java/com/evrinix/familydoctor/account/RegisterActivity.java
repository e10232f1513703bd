/*
 * Drives a sign-up screen where the user enters a phone number, an SMS verification code and a
 * password, then registers. Text watchers on the three fields decide when the get-code and
 * register buttons become tappable. A successful code request starts a 60-second countdown: a
 * Timer thread decrements remainTime once per second and posts to a main-thread Handler that
 * updates the button. A successful registration saves the returned user JSON to preferences, sets
 * the global user and opens the home screen; going back always returns to the login screen.
 */
package com.evrinix.familydoctor.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.account.net.AccountNetHelper;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.home.WebViewActivity;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.CommonUtils;
import com.evrinix.familydoctor.utils.FormatUtil;
import com.evrinix.familydoctor.utils.PackageUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.Utily;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private EditText phoneEdit, registerPasswordEdit, verifycodeEdit;
	private Button getverifycodeBtn, registerBtn;
	private TextView agreementText, tv_service_number;
	/**
	 * Tracks whether the password field is currently shown as plain text; flipped on each tap of
	 * the eye button.
	 */
	private boolean isShowPasswrod = false;
	private ImageView showpswordImg;
	private LinearLayout showpswordImgbtn;
	/**
	 * Latest contents of the three inputs, captured by the text watchers and read by checkInput to
	 * enable the register button.
	 */
	private CharSequence mPhoneChars, mVcodeChars, mPwordChars;
	/**
	 * Created at construction so the first startTimer can use it; stopTimer cancels and nulls it,
	 * and startTimer makes a new one, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * Written by the Timer thread and read by the Handler on the main thread, hence volatile.
	 */
	private volatile int remainTime = 0; // 定时
	/**
	 * True while a countdown runs; the phone watcher reads it so typing cannot re-enable the
	 * get-code button mid-countdown.
	 */
	private boolean isTime = false;// 判断定时器是否存在
	private String account, password, verify_code;
	private UserBean userBean;// 注册成功后的用户登录信息
	private AccountNetHelper mRegisterNetHelper;
	private NetDataListener mRegisterListener;
	private FamilyDoctorNetHelper<FamilyDoctorBean> mSmsNetHelper;// 发送验证码网络
	private NetDataListener<FamilyDoctorBean> mSmsNetListener; // 发送验证码回调

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_register);
		setHeaderTitle(R.string.register_title);
		setHeadLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		initView();
		initData();
	}

	private void initData() {
		// The service number line is only filled in when a number has been stored; otherwise the
		// layout's own text stays.
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getServiceNumber(this))) {
			tv_service_number.setText("客服电话："
					+ SharedPreferencesUtils.getServiceNumber(this));
		}
	}

	@Override
	public void onBackPressed() {
		// System back behaves like the header back button: it opens the login screen rather than
		// just closing this one.
		onBack();
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so the Timer thread stops posting to the Handler once the screen
		// is gone.
		stopTimer();
		super.onDestroy();
	}

	@Override
	public void onBack() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_left_harf_in,
				R.anim.activity_right_out);
	}

	public void initView() {
		tv_service_number = (TextView) findViewById(R.id.tv_service_number);
		phoneEdit = getEditText(R.id.phone_edit);
		verifycodeEdit = getEditText(R.id.verifycode_edit);
		registerPasswordEdit = getEditText(R.id.register_password_edit);
		getverifycodeBtn = getButton(R.id.getverifycode_btn);
		registerBtn = getButton(R.id.register_btn);
		showpswordImg = getImageView(R.id.showpsword_img);
		showpswordImgbtn = getLinearLayout(R.id.showpsword_imgbtn);
		agreementText = getTextView(R.id.agreement_text);
		agreementText.setText(Html
				.fromHtml("同意《<u>用户服务协议</u>》"));
		getverifycodeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		showpswordImgbtn.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		// Both buttons start disabled; the text watchers below enable them once the input allows
		// it.
		getverifycodeBtn.setClickable(false);
		registerBtn.setClickable(false);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mPhoneChars = s;
				// Needs at least 11 characters and no running countdown, e.g. a 10-digit entry
				// keeps the button gray and the 11th digit turns it red.
				if (s != null && s.length() > 10 && !isTime) {
					getverifycodeBtn.setBackgroundColor(ResUtil
							.getColor(R.color.button_red));
					getverifycodeBtn.setClickable(true);
				} else {
					getverifycodeBtn.setBackgroundColor(ResUtil
							.getColor(R.color.button_gray));
					getverifycodeBtn.setClickable(false);
				}
				// Each watcher ends in checkInput, so the register button follows any change in
				// any of the three fields.
				checkInput();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		verifycodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				checkInput();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				mVcodeChars = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		registerPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				checkInput();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				mPwordChars = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		registerPasswordEdit
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's Done action submits, and only after validation
						// passes; returning true consumes every editor action on this field.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (registerCheck()) {
								CommonUtils.hideKeyboard(RegisterActivity.this);
								sendRegisterRequest();
							}
						}
						return true;
					}
				});
	}

	public void checkInput() {

		// Enabled only when all three fields are non-empty; format checks are left to
		// registerCheck on submit.
		if (mPhoneChars != null && mPhoneChars.length() > 0 && mVcodeChars != null
				&& mVcodeChars.length() > 0 && mPwordChars != null && mPwordChars.length() > 0) {
			registerBtn.setBackgroundResource(R.drawable.btn_shape_red);
			registerBtn.setClickable(true);
		} else {
			registerBtn.setBackgroundResource(R.drawable.btn_shape_gray);
			registerBtn.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverifycode_btn:

			sendSmsRequest();
			break;
		case R.id.showpsword_imgbtn:
			// Switching the input type toggles between masked and visible password text, and the
			// eye icon is swapped to match.
			if (isShowPasswrod == false) {
				isShowPasswrod = true;
				registerPasswordEdit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showpswordImg.setBackgroundResource(R.mipmap.password_view);
			} else {
				isShowPasswrod = false;
				registerPasswordEdit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showpswordImg.setBackgroundResource(R.mipmap.password_hide);
			}
			break;
		case R.id.register_btn:
			// Tapping register still runs the full validation, since an enabled button only means
			// the fields are non-empty.
			if (registerCheck()) {
				sendRegisterRequest();
			}
			break;
		case R.id.agreement_text:

			// Opens the user agreement in the in-app web view, passing its title and the
			// configured agreement URL.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("title", "用户服务协议");
			params.put("url",ConfigNetwork.getInstance().agreementUrl);
			Utily.go2ActivityWithAnim(this, WebViewActivity.class, params, null);
			break;
		default:
			break;
		}
	}

	private void sendSmsRequest() {
		account = phoneEdit.getText().toString();
		// Only emptiness is checked here; the number's format is not validated before the code is
		// requested.
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showMessage(ResUtil.getString(R.string.register_phone_hint));
			return;
		}
		ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);
		// The helper and listener are created on first use and reused for later requests.
		if (mSmsNetHelper == null) {
			mSmsNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
		}
		if (mSmsNetListener == null) {
			mSmsNetListener = new SMSNetDataListener();
		}
		HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
		parameters.put("phone", phoneEdit.getText().toString());
		mSmsNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
				ConfigNetwork.getInstance().getRegisterCodeUrl, parameters, mSmsNetListener,null);
	}

	/**
	 * 验证输入字符
	 */
	public boolean registerCheck() {
		// Checks run in a fixed order and only the first failure shows a toast, e.g. a well-formed
		// phone with an empty password reports the missing password and never reaches the code
		// check.
		boolean flag = false;
		// Also stores the trimmed-free raw values in the account, password and verify_code fields
		// as a side effect.
		account = phoneEdit.getText().toString();
		password = registerPasswordEdit.getText().toString();
		verify_code = verifycodeEdit.getText().toString();
		if (StringUtils.isEmpty(account)) {
			ToastUtil.showMessage(R.string.register_phone_hint);
		} else if (!FormatUtil.isPhoneNumber(account)) {
			ToastUtil.showMessage(R.string.register_phone_error);
		} else if (StringUtils.isEmpty(password)) {
			ToastUtil.showMessage(R.string.register_psword_hint);
		} else if (!FormatUtil.isPassword(password)) {
			ToastUtil.showMessage(R.string.register_password_error);
		} else if (StringUtils.isEmpty(verify_code)) {
			ToastUtil.showMessage(R.string.register_verifycode_hint);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 发送注册请求
	 */
	private void sendRegisterRequest() {

		ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);

		if (mRegisterNetHelper == null) {
			mRegisterNetHelper = new AccountNetHelper();
		}
		if (mRegisterListener == null) {
			mRegisterListener = new RegisterNetDataListener();
		}
		// The request body is built from the common parameters plus the current field text and the
		// analytics channel.
		HashMap<String, Object> parameters = AccountNetHelper.publicParameters();
		parameters.put("account", phoneEdit.getText().toString());
		parameters.put("password", registerPasswordEdit.getText().toString());
		parameters.put("verify_code", verifycodeEdit.getText().toString());
		parameters.put("channel", PackageUtils.getUmengChannel());
		// The listener must be set before sending so the helper can deliver the response to
		// RegisterNetDataListener.
		mRegisterNetHelper.setmRegisterListener(mRegisterListener);
		mRegisterNetHelper.sendRegisterRequest(this,parameters);

	}

	private class RegisterNetDataListener implements NetDataListener<FamilyDoctorBean> {
		@Override
		public void onUpdate(FamilyDoctorBean data) {

			ProgressViewDialog.dismissDialog();
			// The response is dropped if the screen was destroyed while the request was in flight;
			// the progress dialog is dismissed either way.
			if (!ActivityUtils.isActivityDestory(RegisterActivity.this)) {
				if (data != null) {
					requestNet(data);
				} else {
					ToastUtil.showMessage(ResUtil.getString(R.string.network_error));
				}
			}
		}
	}

	private class SMSNetDataListener implements NetDataListener<FamilyDoctorBean> {
		@Override
		public void onUpdate(FamilyDoctorBean data) {

			ProgressViewDialog.dismissDialog();
			if (!ActivityUtils.isActivityDestory(RegisterActivity.this)) {
				// Unlike the register listener, a null response is passed through and
				// getverifycodeNet then does nothing.
				getverifycodeNet(data);
			}
		}
	}

	/**
	 * 注册监听返回数据
	 */
	public void requestNet(FamilyDoctorBean data) {
		String registerdata = data.getJsonObject().toString();
		// The raw response JSON is both parsed into userBean and, on success, stored as-is in
		// preferences.
		userBean = JSON.parseObject(registerdata, UserBean.class);
		if (userBean == null) {
			return;
		}
		// A ret of 1 means success; any other value shows the server's message in a one-button
		// dialog.
		if (1 == userBean.getRet()) {
			// 统计注册成功事件
			MobclickAgent.onEvent(this, "start_regSucc");
			// On success with no data payload, nothing further happens: no toast and no
			// navigation.
			if (userBean.getData() != null) {
				SharedPreferencesUtils.saveUserInfoJSON(getApplicationContext(),
						registerdata);
				// The global user is parsed again from the same JSON, so it is a separate object
				// from the userBean field.
				GlobalParameters.getInstance().setmUserBean(
						JSON.parseObject(registerdata, UserBean.class));
				ToastUtil.showMessage("注册成功");
				handleGotoHomeLogic(userBean);
			}
		} else {
			PublicDialogUtils.getInstance().showOneButtonAlertDialog("", userBean.getMsg(), this,
					"确定",false);
		}

	}
	
	/**
	 * 进入主页
	 */
	private void handleGotoHomeLogic(UserBean userBean) {
		Intent intent = new Intent(this, HomeSildMenuActivity.class);
		// The home screen receives extra welcome-dialog data only when doShowWelcomeLogic finds it
		// applies.
		intent = doShowWelcomeLogic(userBean, intent);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_left_harf_out);
	}
	/**
	 * 注册成功后，显示欢迎登陆的弹窗
	 */
	private Intent doShowWelcomeLogic(UserBean userBean, Intent intent) {
		// The welcome extras are added only for a first company login (flag 1) with a non-empty
		// message; otherwise the intent is returned unchanged.
		if (userBean != null && userBean.getData().getUser() != null) {
			if (userBean.getData().getUser().getIs_company_first_login() == 1
					&& !TextUtils.isEmpty(userBean.getData().getUser().getMessage())) {
				intent.putExtra("doShowWelcomeDialog", true);
				intent.putExtra("message", userBean.getData().getUser().getMessage());
			}
		}
		return intent;
	}

	public void getverifycodeNet(FamilyDoctorBean data) {
		if (data != null) {
			if (1 == data.getRet()) {
				// Sets the countdown length before starting the timer, so the first tick already
				// shows 59.
				remainTime = 60;// 定时
				getverifycodeBtn.setClickable(false);
				ToastUtil.showMessage(ResUtil.getString(R.string.sms_send_success));
				getverifycodeBtn
						.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
				// startTimer also sets isTime, which keeps the phone watcher from re-enabling the
				// button during the countdown.
				startTimer();// 启动定时器
			} else {
				ToastUtil.showMessage(data.getMsg());
			}
		}
	}

	/**
	 * 启动定时器
	 */
	private void startTimer() {

		if (timer == null) {
			timer = new Timer();
		}
		// Runs with no initial delay and then every 1000 ms on the Timer's own thread, which is
		// why it only decrements and posts a message instead of touching views.
		timer.schedule(new TimerTask() {
			public void run() {
				remainTime--;
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
		isTime = true;
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		isTime = false;
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may update the button.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				getverifycodeBtn.setText(remainTime + "S重新获取");
				// At zero the timer is stopped and the button re-enabled; starting from 60 this
				// happens on the 60th tick, about 59 seconds after the first.
				if (remainTime <= 0) {
					stopTimer();// 停止定时器
					getverifycodeBtn.setBackgroundColor(ResUtil
							.getColor(R.color.button_red));
					getverifycodeBtn.setClickable(true);
					getverifycodeBtn.setText("重新获取");
				}
				break;
			}
		};
	};

}
