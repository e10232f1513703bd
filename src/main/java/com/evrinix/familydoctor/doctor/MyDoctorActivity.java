/*
 * Shows a two-tab screen of signed and followed doctors in a NoScrollViewPager, with a header "添加"
 * button that opens ScanActivity to add a doctor by QR code. onCreate runs initView first, because
 * InitImage, initFragment and the click handling all use the views it looks up. initData restores
 * the cached user and reads the isBackHome flag that onBack uses later. Tab taps switch pages, and
 * the page-change listener then slides the cursor image and swaps the tab title colours. Camera
 * and storage permissions are checked before the scanner opens.
 */
package com.evrinix.familydoctor.doctor;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.customview.NoScrollViewPager;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.mine.adapter.MyFragmentPagerAdapter;
import com.evrinix.familydoctor.utils.DipUtil;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.PermissionUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.ArrayList;

public class MyDoctorActivity extends BaseActivity implements View.OnClickListener{

	private TextView usableBtn;//签约医生
	private TextView historyRecordBtn;//关注医生
	private ImageView cursorImage;//标尺
	private NoScrollViewPager viewpager;//左右翻页

	private ConcernedDoctorsFragment concernedDoctorFragment;
	private SignedDoctorFragment signedDoctorFragment;

	private ArrayList<Fragment> fragmentList;

	/**
	 * Set in InitImage to 30dp in pixels, so a screen density of 3 gives 90.
	 */
	private int offset = 0;//标尺移动的偏移值
	/**
	 * onClick sends this request code and onRequestPermissionsResult matches on it. ScannFragment
	 * declares the same value 100 separately.
	 */
	public static final int SCAN_CANERA_REQUESTCODE = 100;
	private Button rightButton;
	public TextView header_nums;

	private int bmpW;//图片长度
	private int position_one;//第一个偏移量
	private int position_two;//第二个偏移量
	/**
	 * Holds the page that was shown before the latest selection. onPageSelected reads it to choose
	 * the slide direction, then overwrites it.
	 */
	private int currIndex = 0;//当前页卡号
	/**
	 * Only onBack reads this, to decide whether to restart the home screen.
	 */
	private boolean isBackHome = false;//是否从首页进入方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setLayoutView(R.layout.activity_mycoupon);
		setHeaderTitle(R.string.my_docotr);/***头部***/
		setHeadLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// InitImage reads cursorImage's layout params and initFragment uses viewpager, so both
		// must run after initView.
		initView();
		initData();
		InitImage();
		initFragment();
		doRightButtonLogic();//头部右侧按钮逻辑处理

	}

	/**
	 * 头部右侧按钮逻辑处理
	 */
	private void doRightButtonLogic() {
		header_nums = (TextView) findViewById(R.id.header_nums);
		rightButton = (Button) findViewById(R.id.headbar_right_btn);
		// The stock right button is hidden, and header_nums is restyled below to act as the QR
		// "添加" button instead.
		rightButton.setPadding(DipUtil.dip2px(this, 10), 0, 0, 0);
		rightButton.setWidth(DipUtil.dip2px(this, 40));
		rightButton.setVisibility(View.GONE);
		// The cast requires header_nums to sit inside a LinearLayout. The width and height set
		// below are 65dp by 27dp.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header_nums.getLayoutParams();
		header_nums.setVisibility(View.VISIBLE);
		// Colour 0 is fully transparent, which clears the default badge background so only the QR
		// icon and text show.
		header_nums.setBackgroundColor(0);
		header_nums.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.my_doctor_qr_code), null, null, null);
		header_nums.setCompoundDrawablePadding(DipUtil.dip2px(this, 3));
		lp.width = DisplayUtils.dipTopx(65, this);
		lp.height = DisplayUtils.dipTopx(27, this);
		header_nums.setLayoutParams(lp);
		header_nums.setText("添加");
		header_nums.setTextColor(ResUtil.getColor(R.color.white));
		header_nums.setOnClickListener(this);
	}

	/**
	 * 控件初始化
	 * **/
	public void initView() {

		usableBtn = (TextView) findViewById(R.id.usable_btn);
		historyRecordBtn = (TextView) findViewById(R.id.historyRecord_btn);
		cursorImage = (ImageView) findViewById(R.id.cursor_image);
		viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);

		usableBtn.setOnClickListener(this);
		usableBtn.setText("签约医生");
		historyRecordBtn.setOnClickListener(this);
		historyRecordBtn.setText("关注医生");
	}

	public void initData(){
		String data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext()) ;
		// An empty cache leaves the global user bean unchanged. Otherwise the stored JSON replaces
		// it.
		if(!StringUtils.isEmpty(data)){
			GlobalParameters.getInstance().setmUserBean(JSON.parseObject(data, UserBean.class));
		}
		if(getIntent() != null){
			isBackHome = getIntent().getBooleanExtra("isBackHome",false);
		}
	}


	/**
	 * 初始化Viewpager页面
	 */
	public void initFragment() {
		fragmentList = new ArrayList<Fragment>();
		concernedDoctorFragment = new ConcernedDoctorsFragment();
		signedDoctorFragment = new SignedDoctorFragment();
		// The order of insertion fixes the page indices, with signed doctors at 0 and followed
		// doctors at 1. onClick and onPageSelected rely on these indices.
		fragmentList.add(signedDoctorFragment);
		fragmentList.add(concernedDoctorFragment);
		viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewpager.setCurrentItem(0);
		// Tab taps change pages only through setCurrentItem, so this listener is what keeps the
		// cursor and colours in step with the visible page.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.usable_btn://签约医生按钮
				viewpager.setCurrentItem(0);
				MobclickAgent.onEvent(this, "coupon_yz_available");
				break;
			case R.id.historyRecord_btn://关注医生按钮
				viewpager.setCurrentItem(1);
				MobclickAgent.onEvent(this, "coupon_yz_history");
				break;
			case R.id.header_nums://头部右侧
				// Below API 23 permissions are granted at install time, so the scanner opens
				// straight after the request call. From API 23 on, it opens here only if all three
				// permissions are already held; otherwise it waits for the grant callback.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					PermissionUtil.requestPermissions(this,new String[] {Manifest.permission.CAMERA,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE},
							SCAN_CANERA_REQUESTCODE);
					doQrcodeLogic();
				} else {
					if (!PermissionUtil.hasSelfPermission(this, new String[] {
							Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE })) {
						PermissionUtil.requestPermissions(this,	new String[] {
										Manifest.permission.CAMERA,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_EXTERNAL_STORAGE },
								SCAN_CANERA_REQUESTCODE);
					} else {
						doQrcodeLogic();
					}
				}
				break;
			default:
				break;
		}
	}
	private void doQrcodeLogic(){
		Intent intent = new Intent(this,ScanActivity.class);
		startActivity(intent);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case SCAN_CANERA_REQUESTCODE: {
				if (!PermissionUtil.verifyPermissions(grantResults)) {
					LogUtils.e("onRequestPermissionsResult", "SCAN_CANERA_REQUESTCODE");
				} else {
					// The SDK check matches onClick: below 23 the scanner was already started
					// there, and starting it again here would open it twice.
					if (Build.VERSION.SDK_INT >= 23) {
						doQrcodeLogic();
					}
				}
				break;
			}
		}
		// Passed to the base class so any handling it has for the other request codes still runs.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * 初始化动画
	 * **/
	public void InitImage() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		bmpW = cursorImage.getLayoutParams().width;
		int screenW = dm.widthPixels;
		// Worked example: a screen 1080 pixels wide at density 3 gives offset 90, position_one 270
		// and position_two 540.
		offset = (int) (30 * dm.density);
		position_one = (int) (screenW * 1.0 / 4);
		position_two = position_one*2;
	}

	/**
	 * ViewPager切换监听方法
	 * **/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}


		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// The direction is taken from the previous page, not from arg0. With only two pages,
			// leaving 0 always means moving to 1, and leaving 1 always means moving to 0.
			if (currIndex == 0) {
				// With the example values, the cursor slides from x 360 to 540, and the
				// followed-doctors tab turns red.
				animation = new TranslateAnimation(position_one + offset, position_two, 0, 0);
				historyRecordBtn.setTextColor(ResUtil.getColor(R.color.color_red));
				usableBtn.setTextColor(ResUtil.getColor(R.color.color_black));
			} else if (currIndex == 1) {
				// With the example values, the cursor slides back from x 180 to 0, and the
				// signed-doctors tab turns red.
				animation = new TranslateAnimation(position_one - offset, 0,0, 0);
				usableBtn.setTextColor(ResUtil.getColor(R.color.color_red));
				historyRecordBtn.setTextColor(ResUtil.getColor(R.color.color_black));
			}
			currIndex = arg0;

			// A TranslateAnimation moves only the drawing and not the view, so fillAfter keeps the
			// cursor under the new tab after the 200 ms slide ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			cursorImage.startAnimation(animation);


		}

	}

	/***
	 * 页面返回的时候，重写返回方法；
	 * 从首页进入时返回首页
	 ***/
	@Override
	public void onBack() {
		MobclickAgent.onEvent(this, "coupon_yz_back");
		// When the screen was entered from home, the home activity is started before this one
		// finishes, so back returns there.
		if(isBackHome){
			Intent intent = new Intent(this,HomeSildMenuActivity.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.activity_left_harf_in, R.anim.activity_right_out);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key goes through onBack, so it logs the same analytics event and
		// follows the same home-return rule as the header back button.
		onBack();
		return;
	}

}
