/*
 * Shows the user's sex and age and lets the user change the age with a wheel popup. onCreate
 * starts a user-info refresh, fills the views from the UserBean held in GlobalParameters and
 * builds the wheel. ok_click turns the chosen row into an age, and sendNetRequest posts it. On
 * success, ModifyUserInfoListener updates the label, the global bean and the saved JSON. Repeated
 * taps on the header within four seconds open a dialog with version and channel details.
 */
package com.evrinix.familydoctor.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.account.net.AccountNetHelper;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.customview.WheelviewPop;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.start.net.MyInfoNetHelper;
import com.evrinix.familydoctor.utils.PackageUtils;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description 个人信息
 */
public class MyInfoActivity extends BaseActivity implements WheelviewPop.WheelPopListener {
	private LinearLayout editAgeBtn;
	private ImageView sexImg;
	private TextView sexText;
	private TextView ageText;
	private UserBean userBean;
	/**
	 * Holds 100 labels; index i holds the label for age i+1.
	 */
	ArrayList<String> ageList;
	private WheelviewPop wheelviewPop;
	/**
	 * The age currently shown (1-based); the wheel index is selectAge-1.
	 */
	private int selectAge;
	/**
	 * The age picked on the wheel and being sent; it is copied into selectAge only after the
	 * server confirms.
	 */
	private int age;
	private View view_bottom;
	private AccountNetHelper mModifyUserInfoNetHelper;
	private ModifyUserInfoListener modifyUserInfoListener;
	/**
	 * Counts header taps in the current window; mHandler resets it to 0.
	 */
	private int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_myinfo);
		setHeaderTitle(R.string.myinfo_title);
		initView();
		// The refresh starts before userBean is read, so the views first show the bean held now,
		// and MyUserInfoListener rewrites the age text when the reply arrives.
		refreshUserAge();

		userBean = GlobalParameters.getInstance().getmUserBean();

		if (userBean != null && userBean.getData() != null
				&& userBean.getData().getUser() != null) {
			// An is_company of 1 selects the company icons, otherwise the personal ones; any sex
			// other than "F", including null, displays as male.
			if(1==userBean.getData().getUser().getIs_company()){
				if ("F".equals(userBean.getData().getUser().getSex())) {
					// 是否显示性别 企业图标和个人图标不一样
					sexImg.setBackgroundResource(R.mipmap.information_female_head);
					sexText.setText("性别 : 女");
				}else{
					sexImg.setBackgroundResource(R.mipmap.information_male_head);
					sexText.setText("性别 : 男");
				}
			}else{
			if ("F".equals(userBean.getData().getUser().getSex())) {
				// 是否显示性别 企业图标和个人图标不一样
				sexImg.setBackgroundResource(R.mipmap.info_female);
				sexText.setText("性别 : 女");
			} else {
				sexImg.setBackgroundResource(R.mipmap.info_male);
				sexText.setText("性别 : 男");
			}
			}
			ageText.setText(userBean.getData().getUser().getAge()+"");

		}
		// Must run after userBean is assigned, because it reads the bean's age to preselect the
		// wheel.
		initScrollerWindows();
		// 4秒内连续点击标题栏多次后显示版本信息
		setHeaderListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps 1 to 6 only count, and the first tap posts message 2 with a 4000 ms delay.
				// A seventh tap before that message arrives shows the dialog and resets the count.
				if(clickCount<6){
					clickCount++;
					if(clickCount==1){
						mHandler.sendEmptyMessageDelayed(2, 4000);
					}
				}else{
					clickCount=0;
					PublicDialogUtils.getInstance().showOneButtonAlertDialog("", "VerCode:"+PackageUtils.getVersionCode()+"\nVername:"+PackageUtils.getVersionName()
							+"\nUmengKey:"+PackageUtils.getUMengAppKey(MyInfoActivity.this)+"\nChannel:"+PackageUtils.getUmengChannel(MyInfoActivity.this)
							+"\nTestCode:"+PackageUtils.getTestCode(MyInfoActivity.this), MyInfoActivity.this, "确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PublicDialogUtils.getInstance().dismissDialog();
								}
							});
				}
			}
		});
	}
	
	private void refreshUserAge(){
		ProgressViewDialog.show(getSupportFragmentManager(), "加载中……", true);
		MyInfoNetHelper<UserBean> myInfoNetHelper = new MyInfoNetHelper<>();
		myInfoNetHelper.updateUserInfo(this, new MyUserInfoListener(), UserBean.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 替换视图
	 */
	public void initView() {
		setHeadLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		sexImg = getImageView(R.id.sex_img);
		sexText = getTextView(R.id.sex_text);
		ageText = getTextView(R.id.age_text);

		editAgeBtn = getLinearLayout(R.id.edit_age_btn);
		view_bottom = findViewById(R.id.bottom_view);

		editAgeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The wheel is reset to the shown age on each open, so a row scrolled to but not
				// confirmed is not kept.
				wheelviewPop.setSelectedIndex(selectAge-1);
				wheelviewPop.show();
			}
		});

	}

	/**
	 * 修改年龄 点击确定 网络请求
	 */
	public void sendNetRequest() {
		/**
		 * 在发送请求时 显示加载进度
		 */

		ProgressViewDialog.show(this.getSupportFragmentManager(), "玩命加载中...",
				true);

		if (mModifyUserInfoNetHelper == null) {
			mModifyUserInfoNetHelper = new AccountNetHelper();
		}
		if (modifyUserInfoListener == null) {
			modifyUserInfoListener = new ModifyUserInfoListener();
		}
		final HashMap<String, Object> params = AccountNetHelper
				.publicParameters();
		params.put("age", age);
		mModifyUserInfoNetHelper
				.setmModifyUserInfoNetListener(modifyUserInfoListener);
		mModifyUserInfoNetHelper.sendModifyUserInfoRequest(this, params);

	}

	public class ModifyUserInfoListener implements
			NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			ProgressViewDialog.dismissDialog();
			// Only a ret of 1 changes the label, the global bean and the stored JSON; on failure
			// the previous age and wheel position stay.
			if (data != null && 1 == data.getRet()) {
				selectAge = age;
				ageText.setText("" + age);
				userBean = GlobalParameters.getInstance().getmUserBean();
				userBean.getData().getUser().setAge(age);
				// The whole in-memory bean is serialized, so the stored JSON matches it after the
				// age change.
				SharedPreferencesUtils.saveUserInfoJSON(MyInfoActivity.this,
						JSON.toJSONString(userBean));
				ToastUtil.showMessage("修改成功!");
				MobclickAgent.onEvent(MyInfoActivity.this, "info_yz_age");
			} else {
				ToastUtil.showNetErrorMessage();
			}
		}

	}

	/**
	 * 初始化滚轮
	 */

	public void initScrollerWindows() {
		// The labels are built once and reused if the wheel is created again.
		if (ageList == null) {
			ageList = new ArrayList<String>();
			for (int i = 1; i <=100; i++) {
				ageList.add(i + "岁");
			}
		}
		wheelviewPop = new WheelviewPop(this, ageList, view_bottom);
		wheelviewPop.wheelPopListener = this;
		// An age of 0 counts as unknown and leaves the wheel at its default position.
		if (userBean != null && userBean.getData() != null
				&& userBean.getData().getUser() != null
				&& userBean.getData().getUser().getAge() != 0) {
			selectAge = userBean.getData().getUser().getAge();
			wheelviewPop.setSelectedIndex(selectAge-1);
		}
	}

	@Override
	public void ok_click(int position, String item) {

		wheelviewPop.close();
		// Rows start at "1岁", so row 29 gives age 30.
		age = position + 1;
		sendNetRequest();
	}
	/**
	 * @description 用户信息数据回调
	 */
	private class MyUserInfoListener implements NetDataListener<FamilyDoctorBean> {

		@Override
		public void onUpdate(FamilyDoctorBean data) {
			ProgressViewDialog.dismissDialog();
			if (data != null&&data.getRet()==1) {
				if (GlobalParameters.getInstance().getmUserBean() != null) {
					// The age is read from the global bean, not from the reply object.
					selectAge = GlobalParameters.getInstance().getmUserBean().getData().getUser().getAge();
					ageText.setText(""+selectAge);
				}
			}else{
				ToastUtil.showNetErrorMessage();
			}
		}

	}

	@Override
	public void onBackPressed() {
		onBack();
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 2, posted by the first header tap, ends the tap window.
			if(msg.what==2){
				clickCount=0;
			}
		}
	};
	
	@Override
	public void onBack() {
		// The analytics event is logged before the base class handles the back action.
		MobclickAgent.onEvent(this, "info_yz_back");
		super.onBack();
	}
}
