/*
 * Resets a forgotten password in three steps: the user types a phone number and requests an SMS
 * code, types the code and a new password, then submits all three to the server. Text watchers
 * cache each field's text and enable the code and submit buttons only when their inputs are
 * present. A successful code request starts a 60-second Timer countdown whose ticks reach the UI
 * through the Handler, and the button stays locked while isTime is set. A successful reset stores
 * the returned user as the logged-in user, then opens either the phone-binding screen or the home
 * screen.
 */
package com.evrinix.familydoctor.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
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
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.FormatUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码，重置密码
 * 
 */
public class FindPasswordActivity extends BaseActivity implements OnClickListener{
	private EditText phoneEdit,verifycodeEdit,newPasswordEdit;
	private LinearLayout showpswordImgbtn;
	private ImageView showpswordImg;
	private Button getverifycodeBtn,submitBtn;
	/**
	 * Latest text of the phone, code and password fields, cached by the watchers so checkInput can
	 * test all three without reading the views.
	 */
	private CharSequence mPhoneChars,mVcodeChars, mPwordChars;
	private boolean isShowPasswrod = false;
	private Timer timer = new Timer();
	/**
	 * Seconds left in the resend countdown; set to 60 on a successful code request and decremented
	 * once per timer tick.
	 */
	private int remainTime = 0;
	/**
	 * True while the countdown runs; the phone watcher reads it so typing cannot re-enable the
	 * code button before the countdown ends.
	 */
	private boolean isTime = false;
	/** 短信网络类 */
	private FamilyDoctorNetHelper<FamilyDoctorBean> mSmsNetHelper;
	private NetDataListener<FamilyDoctorBean> mSmsNetListener;
	private String account;
	/**修改密码监听*/
	private AccountNetHelper mResetPasswordNetHelper;
	private NetDataListener<FamilyDoctorBean> mResetPasswordNetListener;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_findpassword);
		initView();
	}


	public void initView(){
		setHeaderTitle(R.string.find_password_text);
		setHeadLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		phoneEdit = getEditText(R.id.phone_edit);
		verifycodeEdit = getEditText(R.id.verifycode_edit);
		getverifycodeBtn = getButton(R.id.getverifycode_btn);
		newPasswordEdit = getEditText(R.id.new_password_edit);
		showpswordImgbtn = getLinearLayout(R.id.showpsword_imgbtn);
		showpswordImg = getImageView(R.id.showpsword_img);
		submitBtn = getButton(R.id.submit_btn);
		getverifycodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		showpswordImgbtn.setOnClickListener(this);
		// Both buttons start disabled; the watchers enable them once their inputs qualify.
		getverifycodeBtn.setClickable(false);
		submitBtn.setClickable(false);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPhoneChars = s;
				// The code button is enabled only for more than 10 characters, so an 11-digit
				// number is the shortest that qualifies; format is checked later in
				// sendSmsRequest.
				if(s == null || s.length() <= 10){
					getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
					getverifycodeBtn.setClickable(false);
				} else {
					if(!isTime) {
						getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_red));
						getverifycodeBtn.setClickable(true);
					} else {
						getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
						getverifycodeBtn.setClickable(false);
					}
				}
				// Each watcher re-evaluates the submit button, because any one field changing can
				// flip it.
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
		newPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	}
	/**
	 * Enables submit only when all three cached texts are non-null and non-empty; a field that was
	 * never edited stays null and keeps the button disabled.
	 */
	public void checkInput(){
		if (mPhoneChars != null && mPhoneChars.length() > 0) {
			if (mVcodeChars != null && mVcodeChars.length() > 0) {
				if (mPwordChars != null && mPwordChars.length() > 0) {
					submitBtn.setBackgroundResource(R.drawable.btn_shape_red);
					submitBtn.setClickable(true);
					return;
				}
			}
		}
		submitBtn.setBackgroundResource(R.drawable.btn_shape_gray);
		submitBtn.setClickable(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverifycode_btn://获取验证码
			sendSmsRequest();
			break;
		case R.id.showpsword_imgbtn://显示密码
			// Flips the flag and swaps the input type and the eye icon together, so the icon
			// always matches whether the password is shown.
			if(!isShowPasswrod){
				isShowPasswrod = true;
				newPasswordEdit.setInputType(0x00000090);
				showpswordImg.setBackgroundResource(R.mipmap.password_view);
			}else {
				isShowPasswrod = false;
				newPasswordEdit.setInputType(0x00000081);
				showpswordImg.setBackgroundResource(R.mipmap.password_hide);
			}
			break;

		case R.id.submit_btn://提交更新密码
			sendModifiyPassword();
			break;
		}
	}

	/**执行设置密码的请求*/
	private void sendModifiyPassword() {
		// The progress dialog shown here is dismissed in ResetPasswordNetListener.onUpdate.
		ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);
		// Helper and listener are created on first use and reused for later submissions.
		if (mResetPasswordNetHelper == null) {
			this.mResetPasswordNetHelper = new AccountNetHelper();
		}
		if (mResetPasswordNetListener == null) {
			mResetPasswordNetListener = new ResetPasswordNetListener();
		}
		
		// Phone, code and password are added on top of the helper's shared parameters, under the
		// keys the server request uses.
		HashMap<String, Object> params = AccountNetHelper.publicParameters();
		params.put("phone", phoneEdit.getText().toString());
		params.put("verify_code", verifycodeEdit.getText().toString());
		params.put("password", newPasswordEdit.getText().toString());
		
		mResetPasswordNetHelper.setmResetPassworNetListener(mResetPasswordNetListener);
		mResetPasswordNetHelper.sendResetPasswordRequest(this, params);
	}

	/**发送验证码至服务端*/
	private void sendSmsRequest() {
		account = phoneEdit.getText().toString();
		// An empty number and one that fails FormatUtil.isPhoneNumber each show a toast and send
		// nothing; only a valid number reaches the network call.
		if (TextUtils.isEmpty(account)) {//为空
			ToastUtil.showMessage(ResUtil.getString(R.string.register_phone_hint));
		} else if (!FormatUtil.isPhoneNumber(account)){//格式不正确
			ToastUtil.showMessage(ResUtil.getString(R.string.register_phone_error));
		}else{
			ProgressViewDialog.show(getSupportFragmentManager(), "玩命加载中...", true);
			if (mSmsNetHelper == null) {
				mSmsNetHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();
			}
			if (mSmsNetListener == null) {
				mSmsNetListener = new SMSNetDataListener();
			}
			HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
			parameters.put("phone", phoneEdit.getText().toString());
			
			// The request goes to the configured domain plus the find-password code path, with
			// this activity's listener receiving the reply.
			mSmsNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl,
					ConfigNetwork.getInstance().getFindPswdCodeUrl, parameters,
					mSmsNetListener, null);
		}
	}
	
	private class SMSNetDataListener implements NetDataListener<FamilyDoctorBean> {
		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// The dialog is dismissed first, then views are touched only if the activity still
			// exists, because the reply can arrive after it is destroyed.
			ProgressViewDialog.dismissDialog();
			if (!ActivityUtils.isActivityDestory(FindPasswordActivity.this)) {
				getverifycodeNet(data);
			}
		}
	}
	
	/**
	 * A ret of 1 means the code was sent: the button is locked and the countdown starts. Any other
	 * ret shows the server's message, and null data does nothing.
	 */
	public void getverifycodeNet (FamilyDoctorBean data) {
		if(data != null){
			if(1 == data.getRet()){
				remainTime = 60;
				getverifycodeBtn.setClickable(false);
				ToastUtil.showMessage(ResUtil.getString(R.string.sms_send_success));
				getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
				startTimer();
			} else {
				ToastUtil.showMessage(data.getMsg());
			}
		}
	}
	private class ResetPasswordNetListener implements NetDataListener<FamilyDoctorBean>{

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// As with the SMS reply, the dialog closes in every case, but the result is handled
			// only for a live activity and non-null data.
			ProgressViewDialog.dismissDialog();
			if (!ActivityUtils.isActivityDestory(FindPasswordActivity.this)) {
				if (data != null) {
					resetPasswordCallBack(data);
				}
			}
		}
		
	}

	/**
	 * Parses the whole response JSON into a UserBean. A ret of 1 with non-null data saves the raw
	 * JSON as the logged-in user, updates the global user and navigates. A ret of 1 with null data
	 * does nothing, and any other ret shows the server's message.
	 */
	public void resetPasswordCallBack(FamilyDoctorBean data) {
		String successData = data.getJsonObject().toString();
		userBean = JSON.parseObject(successData,UserBean.class); 
		if(userBean != null){
			if(1 == userBean.getRet()){
				if(userBean.getData() != null){
					ToastUtil.showMessage("新密码设置成功，请妥善保管您的密码");
					//保存用户信息，也标志着用户登录成功
					SharedPreferencesUtils.saveUserInfoJSON(getApplicationContext(), successData);
					SharedPreferencesUtils.guideLogic();
					GlobalParameters.getInstance().setmUserBean(userBean);
					successToActivity(userBean);
				}
			} else {
				ToastUtil.showMessage(userBean.getMsg());
			}
		}
	}
	
	

	
	/**
	 * A phone_ok of 0 sends the user to BindPhoneActivity; any other value goes to the home
	 * screen. Both paths finish this activity.
	 */
	public void successToActivity(UserBean userBean) {
		if(userBean.getData().getPhone_ok() == 0){//没有绑定手机号码
			Intent intent = new Intent(FindPasswordActivity.this,BindPhoneActivity.class);
			startActivity(intent);
			finish();
		} else {//已经绑定手机号码跳转主页面
			handleGotoHomeLogic(userBean);
		}
	}
	
	/**
	 * 如果是第一登录，则应该显示欢迎信息
	 * 
	 * @param userBean
	 */
	private void handleGotoHomeLogic(UserBean userBean) {
		Intent intent = new Intent(FindPasswordActivity.this, HomeSildMenuActivity.class);
		
		intent = doShowWelcomeLogic(userBean, intent);
		
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
	}
	
	/**
	 * Adds the welcome extras only when the user object exists, its first-login flag equals 1 and
	 * its message is non-empty; otherwise the intent is returned unchanged.
	 */
	private Intent doShowWelcomeLogic(UserBean userBean, Intent intent) {
	    if (userBean != null
	            && userBean.getData().getUser() != null
	            && userBean.getData().getUser().getIs_company_first_login() == 1 
	            && !TextUtils.isEmpty(userBean.getData().getUser().getMessage()) ) {
	        intent.putExtra("doShowWelcomeDialog", true);
	        intent.putExtra("message", userBean.getData().getUser().getMessage());
	    }
	    return intent;
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer here stops its background thread from posting countdown messages
		// after the activity is gone.
		stopTimer();
		super.onDestroy();
	}
	@Override
	public void onBack() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		finish();
	}

	/**
	 * Runs on the thread that created the activity, so timer ticks from the Timer thread can
	 * safely update the button.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0){
				getverifycodeBtn.setText(String.valueOf(msg.arg2) + "S重新获取");	
				// At zero the countdown stops and the button is re-enabled with the retry label,
				// replacing the seconds text set just above.
				if(msg.arg2 <= 0){
					stopTimer();
					getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_red));
					getverifycodeBtn.setClickable(true);
					getverifycodeBtn.setText("重新获取");
				}
			} else if (msg.arg1 == 1) {
				if(userBean.getData().getPhone_ok()==0){
					Intent intent = new Intent(FindPasswordActivity.this,BindPhoneActivity.class);
					startActivity(intent);
					finish();	
				}
				else{
					Intent intent = new Intent(FindPasswordActivity.this,HomeSildMenuActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	/**
	 * A null timer is recreated because stopTimer cancels the old one and a cancelled Timer cannot
	 * schedule again.
	 */
	private void startTimer() {
		if(timer == null){
			timer = new Timer();
		}
		// Zero delay means the first tick fires at once, so counting from 60 the button first
		// shows 59, and the task reaches 0 about 59 seconds later.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run(){
				remainTime--;
				Message msg = new Message();
				msg.arg1 = 0;
				msg.arg2 = remainTime;
				handler.sendMessage(msg);

			}
		}, 0, 1000);
		isTime = true;
	}

	private void stopTimer(){		
		if(timer != null){
			timer.cancel();
		} 
		timer = null;
		isTime = false;
	}
}
