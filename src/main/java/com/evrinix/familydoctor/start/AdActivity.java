/*
 * Shows a cached splash advertisement for two seconds and then routes the user onward based on the
 * stored login record. The ad bean comes in as an intent extra, and its image is read from the
 * image cache directory. A timer started in onResume posts message 0 to the handler, and the skip
 * button sends it at once. Tapping the image opens the ad link in a web view instead. Pausing
 * cancels the timer and any queued message 0, and resuming starts a fresh two-second wait.
 */
package com.evrinix.familydoctor.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.BindPhoneActivity;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.constant.Strs;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.home.WebViewActivity;
import com.evrinix.familydoctor.start.bean.AdBean;
import com.evrinix.familydoctor.utils.FileUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏广告页面
 */

public class AdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * startTimer replaces this with a new Timer after stopTimer nulls it, because a cancelled
     * java.util.Timer cannot schedule further tasks.
     */
    private Timer timer = new Timer();
    private ImageView adImageview;
    private Button skipBtn;
    private String data;
    private Intent intent;
    private AdBean adBean;
    private Bitmap adBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
        if(getIntent() != null){
            adBean = (AdBean) getIntent().getSerializableExtra("adBean");
        }
        initView();
    }

    public void initView(){
        adImageview = (ImageView) findViewById(R.id.ad_imageview);
        skipBtn = (Button) findViewById(R.id.skip_btn);

        // The file name is the ad id followed by "adimage.png", the same name SplashActivity
        // downloads to, so ad id 12 reads "12adimage.png". If the file is absent, adBitmap stays
        // null and no image is set.
        if(FileUtil.fileIsExists(Strs.IMAGE_CACHE_DIR,adBean.getData().getAd_id()+"adimage.png")){
            adBitmap = BitmapFactory.decodeFile(Strs.IMAGE_CACHE_DIR+adBean.getData().getAd_id()+"adimage.png");
        }

        if(adBitmap != null){
            adImageview.setImageBitmap(adBitmap);
        }

        skipBtn.setOnClickListener(this);
        adImageview.setOnClickListener(this);
    }


    /**
     * The handler is created on the main thread, so the timer thread only posts here and the
     * activity launch runs on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A parsed user with data goes to phone binding when getPhone_ok() is 0 and to
                    // the home menu otherwise. A record without data, or no stored record at all,
                    // goes to login.
                    if (!StringUtils.isEmpty(data)) {

                        UserBean userBean = JSON.parseObject(data, UserBean.class);
                        GlobalParameters.getInstance().setmUserBean(userBean);
                        if (userBean != null && userBean.getData() != null) {
                            if (userBean.getData().getPhone_ok() == 0) {
                                intent = new Intent(AdActivity.this, BindPhoneActivity.class);
                            }else {
                                intent = new Intent(AdActivity.this,HomeSildMenuActivity.class);
                            }
                        }else {
                            intent = new Intent(AdActivity.this, LoginActivity.class);
                        }
                    } else {
                        intent = new Intent(AdActivity.this, LoginActivity.class);
                    }
                    if (intent != null ) {
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.activity_right_in,
                                R.anim.activity_left_harf_out);
                    }
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Stopping the timer first keeps the scheduled task from posting a second message 0,
            // which would launch the next screen twice.
            case R.id.skip_btn:
                stopTimer();
                handler.sendEmptyMessage(0);
                break;
            case R.id.ad_imageview:
                // Without a non-empty link the tap is ignored and the countdown keeps running.
                if(adBean == null || adBean.getData() == null || StringUtils.isEmpty(adBean.getData().getAd_url())){
                    return;
                }

                stopTimer();
                Intent intent = new Intent(AdActivity.this,WebViewActivity.class);
                intent.putExtra("url",adBean.getData().getAd_url());
                intent.putExtra("title",adBean.getData().getAd_title());
                intent.putExtra("isBackHome",true);
                startActivity(intent);
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        // Removing message 0 also drops one the timer already posted but the handler has not yet
        // handled, so nothing navigates while paused.
        handler.removeMessages(0);
    }
    @Override
    public void onBack() {
        super.onBack();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through onBack instead of the default super.onBackPressed.
        onBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only once the activity is destroyed, and nulling it keeps a
        // repeat from recycling it twice.
        if(adBitmap != null){
            adBitmap.recycle();
            adBitmap=null;
        }
        stopTimer();
    }


    private void startTimer(){
        if (timer == null) {
            timer = new Timer();
        }
        // The task fires once, 2 * 1000 = 2000 ms after scheduling, on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 2 * 1000);
    }

    private void stopTimer(){
        if(timer != null){
            timer.cancel();
        }
        // Nulling the field makes repeated calls skip the cancel and forces startTimer to build a
        // new Timer.
        timer = null;
    }
}
