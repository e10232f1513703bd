/*
 * Feedback screen. A text watcher caps the trimmed text at 200 characters and enables the submit
 * button only for 1 to 200 characters. After an emptiness check, doSubmitFeedBack shows a progress
 * dialog, strips listed punctuation and emoji, and sends the text as content through
 * SettingRelativeNetHelper. FeedBackListener logs an analytics event, closes the dialog and stops
 * if the activity is gone. Otherwise it thanks the user and finishes after one second, or it shows
 * the server message or a network error. Back presses and the header's left button both go through
 * onBack, which logs a back event.
 */
package com.evrinix.familydoctor.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.mine.net.SettingRelativeNetHelper;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.EmojiFilter;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 用户反馈
 */
public class FeedBackActivity extends BaseActivity {
	private EditText et_main;
	private Button bt_submit;

	private SettingRelativeNetHelper mFeedBackHelper;
	private FeedBackListener mFeedBackListener;
	private LinearLayout sv_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_user_feedback);
		setHeaderTitle("用户反馈");
		et_main = (EditText) findViewById(R.id.et_main);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		sv_main = (LinearLayout) findViewById(R.id.sv_main);
		et_main.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String mText=FeedBackActivity.this.et_main.getText().toString().trim();
				// Example: pasting text that trims to 205 characters replaces the field with its
				// first 200 trimmed characters, so leading and trailing spaces are dropped too,
				// and the cursor moves to the end. The setText call fires this watcher again, but
				// that pass sees 200 characters and does not truncate.
				if(mText.length()>200){
					ToastUtil.showMessage(FeedBackActivity.this, "亲，最多只能输入200字哦");
					FeedBackActivity. this.et_main.setText(FeedBackActivity. this.et_main.getText().toString().trim().substring(0, 200));
					int location = FeedBackActivity.this.et_main.length();
					FeedBackActivity.this.et_main.setSelection(location);
					mText = FeedBackActivity.this.et_main.getText().toString().trim();
				}
				// After truncation the upper bound always holds, so only the empty case disables
				// the button.
				if (mText.length() > 0&&mText.length()<=200) {
					FeedBackActivity.this.bt_submit.setEnabled(true);

				} else {
					FeedBackActivity.this.bt_submit.setEnabled(false);
				}
			}
		});

		setHeadLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}



	/**
	 * Removes every character in the bracketed class, ASCII and full-width symbols alike, then
	 * trims; for example "a.b#" becomes "ab".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[`~!@#$%^&*()+=|''\\[\\].<>/~！@#￥%……&*——+【】、]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}

	/**
	 * 提交反馈
	 */
	public void doSubmitFeedBack(View view) {
		if (TextUtils.isEmpty(et_main.getText().toString().trim())) {
			ToastUtil.showMessage(this, "请输入反馈信息");
		} else {
			doFeedBack();

		}
	}

	private void doFeedBack() {
		feedBackRequest();
	}

	/**
	 * 反馈
	 */
	private void feedBackRequest(){
		// The dialog is dismissed in FeedBackListener.onUpdate.
		ProgressViewDialog.show(getSupportFragmentManager(), true);
		if(mFeedBackHelper == null){
			mFeedBackHelper = new SettingRelativeNetHelper();
		}
		if(mFeedBackListener == null){
			mFeedBackListener = new FeedBackListener();
		}

		String mText = et_main.getText().toString().trim();
		// Punctuation is stripped first, then emoji, so the sent content can be empty even though
		// the raw text passed the check in doSubmitFeedBack.
		mText=EmojiFilter.filterEmoji(stringFilter(mText));
		HashMap<String, Object> parameters = SettingRelativeNetHelper.publicParameters();
		parameters.put("content", mText);
		mFeedBackHelper.setFeedBackListener(mFeedBackListener);
		mFeedBackHelper.sendFeedBackRequest(this, parameters);
	}

	public class FeedBackListener implements NetDataListener<FamilyDoctorBean>{

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			// Logged for every reply, successful or not, before any other step.
			MobclickAgent.onEvent(FeedBackActivity.this, "feedback_yz_submit");
			ProgressViewDialog.dismissDialog();
			if(ActivityUtils.isActivityDestory(FeedBackActivity.this)){
				return ;
			}

			if(data != null && data.getRet()==1){
				ToastUtil.showMessage("提交成功,感谢您的反馈");
				et_main.postDelayed(new Runnable() {
					@Override
					public void run() {
						FeedBackActivity.this.finish();
					}
				}, 1000);
			}else{
				// A failed ret with no message falls back to the generic network error toast.
				if(data == null || data.getMsg() == null){
					ToastUtil.showNetErrorMessage();
				}else{
					ToastUtil.showMessage(FeedBackActivity.this, data.getMsg());
				}

			}

		}

	}

	@Override
	public void onBackPressed() {
		// The back key is routed through onBack so the back event is logged here too.
		onBack();
	}

	@Override
	public void onBack() {
		super.onBack();
		MobclickAgent.onEvent(this, "feedback_yz_back");
	}
}
