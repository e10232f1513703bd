/*
 * Base for the app's activities: onCreate resets the resource configuration to defaults, makes the
 * status bar translucent on API 19 and later, and sets up a SystemBarTintManager that subclasses
 * recolour through setSystemTitleColor and setStatusBar. Each lifecycle callback logs the concrete
 * subclass name, and onResume/onPause report to MobclickAgent as a pair. As the update callback it
 * stores the CheckUpdateBean and hands off to mHandler, which shows a one-button dialog whose
 * click starts the APK download. onDestroy clears the view returned by getTopView, when a subclass
 * supplies one.
 */
package com.evrinix.familydoctor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.core.FamilyDoctorRequest;
import com.evrinix.familydoctor.core.download.DownloadApk;
import com.evrinix.familydoctor.materialdesgin.SystemBarTintManager;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

public abstract class RootActivity extends FragmentActivity implements FamilyDoctorRequest.UpdateApp{
    private static final String TAG = "FamilyDoctor";
    /**
     * getClass() is resolved at construction, so this holds the concrete subclass name used in
     * every log line.
     */
    private String mClassName = getClass().getSimpleName();
    protected SystemBarTintManager mTintManager;
    /**
     * Written by update before the handler is signalled; read when the dialog is built and when
     * its button is clicked.
     */
    private CheckUpdateBean checkUpdateBean;

    /**
     * Created with the no-argument Handler constructor, so it handles messages on the thread that
     * constructed the activity. handleMessage ignores the message's contents; any message shows
     * the update dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(RootActivity.this == null){
                return;
            }
            // Created before the dialog so the click listener can capture it as a final local.
            final DownloadApk downloadApk = new DownloadApk(RootActivity.this);
            PublicDialogUtils.getInstance().showOneButtonAlertDialog(checkUpdateBean.getApp().getTitle(), checkUpdateBean.getApp().getTxt(), RootActivity.this, ResUtil.getString(R.string.immediately_update_app), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublicDialogUtils.getInstance().dismissDialog();
                    downloadApk.downLoadApk(checkUpdateBean.getApp().getUrl());
                }
            }, false);
        }
    };
    @Override
    protected void finalize() throws Throwable {
        LogUtils.i(TAG, String.format("finalize %s", mClassName));
        super.finalize();
    }

    protected View getTopView(){
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, String.format("onCreate %s", mClassName));
        // 将系统的配置改为默认配置，避免因用户的操作，将配置dpi改了，导致对布局的影响
        Resources res = getResources();
        // A fresh Configuration with setToDefaults overwrites the current one, so settings the
        // user changed no longer reach this activity's resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        // Built after the translucent flag is set; the tint colours below are the default until a
        // subclass calls setSystemTitleColor.
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        mTintManager.setTintColor(ResUtil.getColor(R.color.colorPrimary));
        mTintManager.setNavigationBarTintColor(ResUtil.getColor(R.color.black));
    }

    /**
     * 设置状态栏背景颜色
     */
    protected void setSystemTitleColor(int id) {
        mTintManager.setStatusBarTintColor(ResUtil.getColor(id));
    }

    protected void setStatusBar(boolean boo) {
        mTintManager.setStatusBarTintEnabled(boo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses return their root view from getTopView; the default null skips the cleanup.
        if(getTopView() != null){
            unbindDrawables(getTopView());
        }
        LogUtils.i(TAG, String.format("onDestroy %s", mClassName));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i(TAG, String.format("onNewIntent %s", mClassName));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtils.i(TAG, String.format("onPause %s", mClassName));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.i(TAG, String.format("onRestart %s", mClassName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LogUtils.i(TAG, String.format("onResume %s", mClassName));
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i(TAG, String.format("onStart %s", mClassName));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i(TAG, String.format("onStop %s", mClassName));
    }

    /**
     * 解除引用，做内存优化
     * @param paramView
     */
    private void unbindDrawables(View paramView) {
        // Background resource 0 removes the background drawable.
        if (paramView != null)
            paramView.setBackgroundResource(0);
        // Only a ViewGroup has children to drop; a plain view keeps only the background change.
        if ((paramView instanceof ViewGroup)) {
            ((ViewGroup) paramView).removeAllViews();
        }
    }

    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 版本更新回调
     * @param checkUpdateBean
     */
    @Override
    public void update(CheckUpdateBean checkUpdateBean) {
        // Stored first so the handler finds the bean when the message arrives.
        this.checkUpdateBean = checkUpdateBean;

        // The worker thread only posts to mHandler, so the dialog is built on the handler's
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(6007);
            }
        }).start();

    }
}
