/*
 * First-run guide made of three coloured text pages in a ViewPager. The start button appears only
 * on the last page. Its click records that the guide was seen and then calls goOn, which reads the
 * saved user JSON to choose the login, phone binding or home screen, and finishes this activity.
 */
package com.evrinix.familydoctor.start;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.BindPhoneActivity;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;

/**
 * 首次启动的引导页：翻完几页后点击按钮，记录引导已看过，再按闪屏页的规则进入登录、绑定手机或首页
 */
public class GuideActivity extends BaseActivity {
    /**
     * PAGES and COLORS are parallel arrays: page i shows PAGES[i] on COLORS[i], so both must keep
     * the same length.
     */
    private static final String[] PAGES = {"名医在线，随时问诊", "电话视频，面对面沟通", "私人医生，全家健康"};
    private static final int[] COLORS = {0xFF2E8BEF, 0xFF22B573, 0xFFF5A623};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final Button startBtn = (Button) findViewById(R.id.guide_start);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the views themselves, so the key returned by instantiateItem is
                // compared by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setText(PAGES[position]);
                page.setTextSize(24);
                page.setTextColor(Color.WHITE);
                page.setGravity(Gravity.CENTER);
                page.setBackgroundColor(COLORS[position]);
                // The page must be added to the container here; ViewPager does not attach it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the last index, 2 with three pages, shows the button. ViewPager does not
                // report the first page as selected, so before any swipe the button's visibility
                // comes from the layout.
                startBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seen flag is saved before navigating, so leaving the next screen does not
                // bring the guide back.
                SharedPreferencesUtils.guideLogic();
                goOn();
            }
        });
    }

    /**
     * 与闪屏页相同的跳转：无用户信息去登录，phone_ok为0去绑定手机，否则进入首页
     */
    private void goOn() {
        // The default when there is no saved user JSON or it parses to no data.
        Class<?> next = LoginActivity.class;
        String data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
        if (!StringUtils.isEmpty(data)) {
            UserBean userBean = JSON.parseObject(data, UserBean.class);
            // The parsed user is stored globally even when its data part is null.
            GlobalParameters.getInstance().setmUserBean(userBean);
            if (userBean != null && userBean.getData() != null) {
                // phone_ok 0 sends the user to bind a phone; any other value goes to home.
                next = userBean.getData().getPhone_ok() == 0 ? BindPhoneActivity.class : HomeSildMenuActivity.class;
            }
        }
        startActivity(new Intent(this, next));
        // Finishing removes the guide from the back stack, so Back on the next screen does not
        // return here.
        finish();
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
    }
}
