/*
 * Test screen built on BaseWebViewActivity. As soon as it is created, it hands a fixed coupon page
 * config to ConfigH5Manager, which decides how that page is opened. Its own WebView hooks return
 * null or do nothing, so this activity adds no JavaScript interface, cookie or clients of its own.
 * A separate View handler posts a fixed sample notification, and tapping it opens GuideActivity.
 */
package com.evrinix.familydoctor.apptest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evrinix.familydoctor.BaseWebViewActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.customview.BeatTextView;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.start.GuideActivity;

public class TestActivity extends BaseWebViewActivity {

    /**
     * This is the fixed id passed to notify, so repeated sends replace the earlier notification
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private BeatTextView mBeatTextView;
    private LinearLayout mLayout;
    private WebView mWebView;
    private static final String TAG = TestActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config page is started on every creation, including recreation after a rotation.
        startH5();

    }

    @Override
    protected void addModuleJavaScriptInterface() {

    }

    @Override
    protected String getYaoWangCookie() {
        return null;
    }

    @Override
    protected WebChromeClient webChromeClient() {
        return null;
    }

    @Override
    protected WebViewClient webViewClient() {
        return null;
    }

    private void startH5(){
        // These config fields are filled in directly and passed to ConfigH5Manager.startH5Config
        // as one bean.
        HomeH5ConfigBean homeH5ConfigBean = new HomeH5ConfigBean();
        homeH5ConfigBean.loadUrl = "http://test.example:9000/coupon.html";
        homeH5ConfigBean.redHead = true;
        homeH5ConfigBean.isShowShare = true;
        homeH5ConfigBean.title = "优惠券";
        ConfigH5Manager.getInstance().startH5Config(this, homeH5ConfigBean);
    }

    public void sendNotification(View view) {

        Intent resultIntent = new Intent(FamilyDoctorApplication.getApp(), GuideActivity.class);
        // Request code 0 and flags 0 are used, so repeated calls with this same Intent get back an
        // equal PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(FamilyDoctorApplication.getApp(), 0, resultIntent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(FamilyDoctorApplication.getApp());
        mBuilder.setSmallIcon(R.mipmap.icon_launcher);
        mBuilder.setContentIntent(resultPendingIntent);
        // With auto-cancel set, tapping the notification removes it and opens GuideActivity
        // through the PendingIntent above.
        mBuilder.setAutoCancel(true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_launcher));
        mBuilder.setContentTitle("BasicNotifications Sample");
        mBuilder.setContentText("Time to learn about notifications!");
        mBuilder.setSubText("Tap to view documentation about notifications.");

// Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

// Builds the notification and issues it.
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());


    }

}
