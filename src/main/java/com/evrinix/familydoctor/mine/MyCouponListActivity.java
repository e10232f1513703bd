/*
 * Shows the user's coupons on two pages, usable coupons and history, in a pager whose page the two
 * tab labels switch; a cursor image under the tabs slides with a short translate animation on each
 * page change, and the tab texts swap between red and black. onCreate calls initView, initData,
 * InitImage and initFragment in that order, so the views and the cursor sizes are ready before the
 * pager gets its adapter and listener. initData restores the stored user JSON into the global
 * parameters and reads the isBackHome extra, which onBack checks to decide whether to reopen the
 * home screen before finishing.
 */
package com.evrinix.familydoctor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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
import com.evrinix.familydoctor.mine.fragment.HistoryRecordFragment;
import com.evrinix.familydoctor.mine.fragment.UsableCouponFragment;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;

import java.util.ArrayList;

/**
 * <p>Description:我的优惠券</p>
 */
public class MyCouponListActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView usableBtn, historyRecordBtn;
    private UsableCouponFragment usableCouponFragment;
    private HistoryRecordFragment historyRecordFragment;

    private ArrayList<Fragment> fragmentList;
    private ImageView cursorImage; /* 动画图片 */
    /**
     * Set in InitImage as 30 dp in pixels, e.g. 90 at density 3; it shifts the start point of each
     * cursor slide.
     */
    private int offset; /* 动画图片偏移量 */
    /**
     * Holds the page shown before the latest change; onPageSelected reads it to pick the slide
     * direction and only then overwrites it.
     */
    private int currIndex; /* 当前页卡编号 */
    private int bmpW; /* 动画图片宽度 */
    /**
     * position_one is a quarter of the screen width and position_two is twice that, both in
     * pixels.
     */
    private int position_one, position_two; /* 动画图片偏移量 */

    private NoScrollViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_mycoupon);
        setHeaderTitle(R.string.mycoupon_title);

        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        initView();
        initData();
        InitImage();
        initFragment();
    }

    public void initView() {
        usableBtn = (TextView) findViewById(R.id.usable_btn);
        historyRecordBtn = (TextView) findViewById(R.id.historyRecord_btn);
        cursorImage = (ImageView) findViewById(R.id.cursor_image);
        viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);

        usableBtn.setOnClickListener(this);
        historyRecordBtn.setOnClickListener(this);
    }

    public void initData() {
        // Only a non-empty stored JSON string replaces the global user bean; otherwise the bean
        // already held there is kept.
        String data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
        if (!StringUtils.isEmpty(data)) {
            GlobalParameters.getInstance().setmUserBean(
                    JSON.parseObject(data, UserBean.class));
        }
        if (getIntent() != null) {
            // Without the extra this stays false, so back only finishes this screen.
            isBackHome = getIntent().getBooleanExtra("isBackHome", false);
        }
    }

    public void initFragment() {
        fragmentList = new ArrayList<>();
        usableCouponFragment = new UsableCouponFragment();
        historyRecordFragment = new HistoryRecordFragment();
        fragmentList.add(usableCouponFragment);
        fragmentList.add(historyRecordFragment);
        // The list order fixes the page indexes: 0 is usable coupons and 1 is history, the same
        // indexes onClick passes to setCurrentItem.
        viewpager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList));
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usable_btn:
                // When the page really changes, the pager calls onPageSelected, which moves the
                // cursor and recolours the tabs.
                viewpager.setCurrentItem(0);
                MobclickAgent.onEvent(this, "coupon_yz_available");
                break;

            case R.id.historyRecord_btn:
                viewpager.setCurrentItem(1);
                MobclickAgent.onEvent(this, "coupon_yz_history");
                break;
        }
    }

    /**
     * An empty or null URL hides the header's right button; a non-empty one leaves the header as
     * it is.
     */
    public void setAddCouponUrl(String addUrl) {
        if (StringUtils.isEmpty(addUrl)) {
            dismissHeaderRightBtn();
        }
    }

    /**
     * 初始化动画，这个就是页面底部横线动画
     */
    public void InitImage() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bmpW = cursorImage.getLayoutParams().width;// 获取图片宽度

        int screenW = dm.widthPixels;
        // Example on a 1080 px wide screen at density 3: offset is 90, position_one 270 and
        // position_two 540.
        offset = (int) (30 * dm.density);
        position_one = (int) ((screenW) / 4.0);
        position_two = position_one * 2;
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The slide is chosen from the page being left: leaving page 0 moves the cursor from
            // position_one + offset to position_two (360 to 540 in the example) and reds the
            // history tab; leaving page 1 moves it from position_one - offset to 0 (180 to 0) and
            // reds the usable tab.
            Animation animation = null;
            if (currIndex == 0) {
                animation = new TranslateAnimation(position_one + offset, position_two, 0, 0);
                historyRecordBtn.setTextColor(ResUtil.getColor(R.color.color_red));
                usableBtn.setTextColor(ResUtil.getColor(R.color.color_black));
            } else if (currIndex == 1) {
                animation = new TranslateAnimation(position_one - offset, 0, 0, 0);
                usableBtn.setTextColor(ResUtil.getColor(R.color.color_red));
                historyRecordBtn.setTextColor(ResUtil.getColor(R.color.color_black));
            }
            // Updated after the animation is picked, so the next change starts from the page now
            // shown.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // Fill-after keeps the cursor at the end point for the 200 ms slide's result.
            animation.setDuration(200);
            cursorImage.startAnimation(animation);
        }

    }

    @Override
    public void onBack() {
        MobclickAgent.onEvent(this, "coupon_yz_back");
        // When the screen was opened with isBackHome true, the home activity is started before
        // this one finishes.
        if (isBackHome) {
            Intent intent = new Intent(this, HomeSildMenuActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.activity_left_harf_in,
                R.anim.activity_right_out);
    }

    private boolean isBackHome = false;

    @Override
    public void onBackPressed() {
        onBack();
    }
}
