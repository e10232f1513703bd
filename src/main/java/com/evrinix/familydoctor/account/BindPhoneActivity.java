/*
 * Screen where a signed-in user binds a phone number by SMS code. The phone field's watcher
 * enables the code button once at least 11 characters are entered and no countdown is running;
 * checkInput enables the bind button when both fields are non-empty. A successful SMS reply starts
 * a 60-second Timer whose ticks reach the UI through handler, and stopTimer re-enables the button
 * at zero or on destroy. A successful bind marks the cached UserBean as phone-verified, saves it
 * as JSON and moves to the home screen. Back never leaves directly; it asks through a two-button
 * dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.Utily;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, verifyCodeEdit;
    private Button getverifycodeBtn, bindBtn;
    private TextView changeAccountBtn;


    /**
     * Last text seen by the watchers; checkInput reads these rather than the fields.
     */
    private CharSequence mPhoneChars;
    private CharSequence mVcodeChars;
    /**
     * 获取短信验证码网络请求获取对象
     */
    private FamilyDoctorNetHelper<FamilyDoctorBean> mSmsNetHelper;
    /**
     * 获取短信验证码回调监听
     */
    private NetDataListener<FamilyDoctorBean> mSmsNetListener;
    /**
     * 绑定手机网络请求获取对象
     */
    private AccountNetHelper mBindPhoneNetHelper;
    /**
     * 绑定手机回调监听
     */
    private NetDataListener<FamilyDoctorBean> mBindPhoneListener;

    private UserBean userBean;

    /**
     * A cancelled Timer cannot be reused, so stopTimer sets this to null and startTimer builds a
     * new one.
     */
    private Timer timer=new Timer();
    /**
     * Seconds left in the countdown; set to 60 on a successful SMS reply and decremented on the
     * timer thread.
     */
    private int remainTime=0;
    /**
     * True while a countdown runs; stops the phone watcher from re-enabling the code button
     * mid-countdown.
     */
    private boolean isTime = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_bindphone);
        dismissHeaderLeftBtn();
        setHeaderTitle(R.string.bindphone_title);
        initView();
        // Read after initView, so the watchers never touch it; only the bind success path uses it.
        userBean = GlobalParameters.getInstance().getmUserBean();
    }

    public void initView() {
        phoneEdit = getEditText(R.id.phone_edit);
        verifyCodeEdit = getEditText(R.id.verifycode_edit);
        getverifycodeBtn = getButton(R.id.getverifycode_btn);
        bindBtn = getButton(R.id.bind_btn);
        changeAccountBtn= getTextView(R.id.change_account_btn);

        getverifycodeBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        changeAccountBtn.setOnClickListener(this);
        // Both buttons start disabled until the watchers see enough input.
        getverifycodeBtn.setClickable(false);
        bindBtn.setClickable(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneChars = s;
                // More than 10 characters, e.g. an 11-digit number, enables the button unless a
                // countdown is active.
                if(s!=null&&s.length()>10&&!isTime){
                    getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_red));
                    getverifycodeBtn.setClickable(true);
                }else{
                    getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
                    getverifycodeBtn.setClickable(false);
                }
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mVcodeChars = s;
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * 手机号和验证码都已输入时才可点击绑定
     */
    public void checkInput() {
        // Only emptiness is checked here; phone length is checked only for the code button.
        if (mPhoneChars != null && mPhoneChars.length() > 0 && mVcodeChars != null && mVcodeChars.length() > 0) {
            bindBtn.setBackgroundResource(R.drawable.btn_shape_red);
            bindBtn.setClickable(true);
        } else {
            bindBtn.setBackgroundResource(R.drawable.btn_shape_gray);
            bindBtn.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getverifycode_btn:
                sendSmsRequest();
                break;
            case R.id.change_account_btn:
                // Clears stored preferences before opening login, so the new account starts
                // without the cached user.
                SharedPreferencesUtils.clearSharedPreferences(getApplicationContext());
                Utily.go2Activity(this, LoginActivity.class,null,null);
                finish();
                overridePendingTransition(R.anim.activity_down_in,R.anim.activity_slide_remain);
                break;
            case R.id.bind_btn://绑定手机
                MobclickAgent.onEvent(this,"start_bondCellNum");
                sendBindPhoneRequest();
                break;
            default:
                break;
        }
    }

    /**
     * 发送获取验证码网络请求数据
     */
    private void sendSmsRequest() {
        String account = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMessage(ResUtil.getString(R.string.register_phone_hint));
        } else {
            if (mSmsNetHelper == null) {
                mSmsNetHelper = new FamilyDoctorNetHelper<>();
            }
            if (mSmsNetListener == null) {
                mSmsNetListener = new SMSNetDataListener();
            }
            // Disabled for the duration of the request; the listener re-enables it on every path
            // except a successful send.
            getverifycodeBtn.setClickable(false);
            ProgressViewDialog.show(getSupportFragmentManager(), "正在努力加载……", false);
            HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
            parameters.put("phone", phoneEdit.getText().toString());//手机号
            // The reply arrives in SMSNetDataListener.onUpdate.
            mSmsNetHelper.commonSendRequest(this,
                    ConfigNetwork.getInstance().domainUrl,
                    ConfigNetwork.getInstance().sendBundleCodeUrl,
                    parameters,
                    mSmsNetListener,
                    null);
        }
    }

    /**
     * 发起绑定手机号请求
     */
    private void sendBindPhoneRequest() {
        String account = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMessage(ResUtil.getString(R.string.register_phone_hint));
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showMessage(ResUtil.getString(R.string.register_verifycode_hint));
        } else {
            // Helper and listener are created lazily once and reused for later taps.
            if (mBindPhoneNetHelper == null) {
                mBindPhoneNetHelper = new AccountNetHelper();
            }
            if (mBindPhoneListener == null) {
                mBindPhoneListener = new BindPhoneNetDataListener();
            }
            ProgressViewDialog.show(getSupportFragmentManager(), "正在努力加载……", false);
            HashMap<String, Object> parameters = AccountNetHelper.publicParameters();
            parameters.put("phone", phoneEdit.getText().toString());//手机号
            parameters.put("verify_code", verifyCode);//验证码
            // The listener must be set before sending so the reply reaches
            // BindPhoneNetDataListener.
            mBindPhoneNetHelper.setmBindMobileListener(mBindPhoneListener);
            mBindPhoneNetHelper.sendBindMobileRequest(this, parameters);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only shows the confirmation dialog.
        onBack();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer before teardown so no more ticks post to handler.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onBack() {
        // The first button finishes the activity; the second only dismisses the dialog and keeps
        // the user here.
        PublicDialogUtils.getInstance().showTwoButtonAlertDialog("", "绑定手机才能享受专属健康服务哦，真的不要麽？", this, "狠心离去", "马上绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicDialogUtils.getInstance().dismissDialog();
            }
        });
    }

    /**
     * 发起获取验证码：网络回调监听
     */
    private class SMSNetDataListener implements NetDataListener<FamilyDoctorBean> {
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // The progress dialog is dismissed before any early return, so it never stays up.
            ProgressViewDialog.dismissDialog();
            if (ActivityUtils.isActivityDestory(BindPhoneActivity.this)) {
                getverifycodeBtn.setClickable(true);
                return;
            }
            if (data == null) {
                getverifycodeBtn.setClickable(true);
                return;
            }
            if (1 == data.getRet()) {
                // Setting 60 before startTimer: the first tick runs at once and decrements first,
                // so the button first shows 59.
                remainTime=60;
                getverifycodeBtn.setClickable(false);
                ToastUtil.showMessage(ResUtil.getString(R.string.sms_send_success));
                getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_gray));
                startTimer();
            } else {
                getverifycodeBtn.setClickable(true);
                ToastUtil.showMessage(data.getMsg());
            }
        }
    }

    /**
     * 绑定手机：网络回调监听
     */
    private class BindPhoneNetDataListener implements NetDataListener<FamilyDoctorBean>{
        @Override
        public void onUpdate(FamilyDoctorBean data) {
            ProgressViewDialog.dismissDialog();
            if (ActivityUtils.isActivityDestory(BindPhoneActivity.this)) {
                return;
            }
            if (data == null) {
                return;
            }
            if (1 == data.getRet()) {//成功
                // Updates the shared UserBean in place and then persists it, so the stored JSON
                // matches the bound phone.
                userBean.getData().setPhone_ok(1);
                userBean.getData().getUser().setPhone(phoneEdit.getText().toString());
                // Saved before starting the home screen.
                SharedPreferencesUtils.saveUserInfoJSON(BindPhoneActivity.this,
                        JSON.toJSONString(userBean));
                Intent intent=new Intent(BindPhoneActivity.this,HomeSildMenuActivity.class);
                startActivity(intent);
                finish();
            }else{
                ToastUtil.showMessage(data.getMsg());
            }
        }
    }
    /**
     * Created on the main thread as a field initializer, so the TimerTask's posts update the
     * button there rather than on the timer thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.arg1==0){
            getverifycodeBtn.setText(String.valueOf(remainTime)+"秒");
            // When remainTime reaches 0, e.g. after 60 one-second ticks, the timer stops and the
            // button turns red and clickable with retry text.
            if(remainTime<=0){
                stopTimer();
                getverifycodeBtn.setBackgroundColor(ResUtil.getColor(R.color.button_red));
                getverifycodeBtn.setClickable(true);
                getverifycodeBtn.setText("重新获取");
            }}
        };
    };
    private void startTimer() {
        if(timer==null){
            timer=new Timer();
        }
        // Delay 0 and period 1000 ms: one tick immediately, then one per second until stopTimer
        // cancels.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainTime--;
                Message msg=new Message();
                msg.arg1=0;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
        // Set after scheduling; the phone watcher checks this to keep the code button disabled.
        isTime = true;
    }
    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
        }
        // Nulled even when already null so startTimer always builds a fresh Timer.
        timer = null;
        isTime = false;
    }
}
