/*
 * Runs the launch sequence. Once storage permission is settled, it prepares the image cache
 * directory, requests an update check, an ad and the location, and reloads the stored user. Every
 * route ends in a handler message: 0 picks guide, login, phone binding or home, 1 opens AdActivity
 * with the fetched ad, and 6007 reapplies an update result delivered through update(). toActivity
 * delays messages 0 and 1 so the splash stays up at least two seconds from onCreate. A forced
 * update sets isUpgrade, which blocks both navigation messages.
 */
package com.evrinix.familydoctor.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.account.BindPhoneActivity;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.apptest.TestActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.constant.Strs;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.core.download.DownloadApk;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.locationbaidu.MyLocationUtils;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.start.bean.AdBean;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.start.net.CheckUpdateNetHelper;
import com.evrinix.familydoctor.start.net.GetAdNetHelper;
import com.evrinix.familydoctor.start.net.MyInfoNetHelper;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;
import com.evrinix.familydoctor.utils.DownloadImage;
import com.evrinix.familydoctor.utils.FileUtil;
import com.evrinix.familydoctor.utils.PermissionUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 闪屏页面
 */

public class SplashActivity extends RootActivity {

    /**
     * This request code is matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_STORAGE = 100;


    private static final String TAG = SplashActivity.class.getSimpleName();


    private String data;
    private String adJson;


    /**
     * Set to true only in updateApp for update type 2 and never reset here. Once set, messages 0
     * and 1 no longer navigate.
     */
    private boolean isUpgrade = false;

    /**
     * Stored launch count. A value below 1 sends message 0 to GuideActivity.
     */
    private int startNumCount;
    private Intent intent;

    /**
     * startTime is taken in onCreate and endTime in toActivity, and their difference sets the
     * minimum display delay.
     */
    private long startTime;
    private long endTime;


    private GetAdNetHelper getAdNetHelper;
    private GetAdDataListener getAdDataListener;

    private CheckUpdateNetHelper<FamilyDoctorBean> mCheckUpHelper;
    private CheckUpgrade checkUpgrade;

    private MyLocationUtils myLocationUtils;
    /**
     * Filled by GetAdDataListener and handed to AdActivity as the "adBean" extra when message 1
     * arrives.
     */
    private AdBean adBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //初始化个推
        PushManager.getInstance().initialize(getApplicationContext());

        startNumCount = SharedPreferencesUtils.getStartNumCount(getApplicationContext());
        data = SharedPreferencesUtils.getUserinfoJson(getApplicationContext());
        adJson = SharedPreferencesUtils.getAdDataJson();

        startTime = System.currentTimeMillis();
        setSystemTitleColor(R.color.transparent);



        getIntent().getExtras();
        String scheme = getIntent().getScheme();
        Uri uri = getIntent().getData();
        String dataString = getIntent().getDataString();
        LogUtils.e(TAG, "scheme=" + scheme + "uri=" + uri + "dataString=" + dataString);


        // Below API 23 permissions are granted at install, so initMethod runs directly; otherwise
        // it waits for the permission check.
        if (Build.VERSION.SDK_INT >= 23) {
            API23Permission();
        } else {
            initMethod();
        }

    }


    /**
     * The cache directory is created before the ad request so a downloaded ad image has a place to
     * go. This updateApp call acts on any update result already held in GlobalParameters, while
     * sendCheckUp's callbacks apply later ones.
     */
    public void initMethod() {
        creatPohtoPath();
        sendCheckUp();
        updateApp(); //检查更新
        getAdData(); //获取广告
        initApp();
        getLocation();//获取地理位置

    }


    /**
     * 刚进入应用权限申请
     */
    private void API23Permission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only write storage is checked. If it is missing, all three permissions are requested
            // together and initMethod waits for the result callback.
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_STORAGE);

            } else {
                initMethod();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE:
                // When verifyPermissions rejects the results, the activity finishes without
                // requesting anything or routing anywhere.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    initMethod();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 获取地理位置
     */
    public void getLocation() {

        myLocationUtils = new MyLocationUtils(getApplicationContext());
        myLocationUtils.start();
    }


    /**
     * 停止获取地理位置
     */
    @Override
    protected void onStop() {
        super.onStop();
        // myLocationUtils is null if initMethod never ran, for example after the permission was
        // refused.
        if (myLocationUtils != null) {
            myLocationUtils.stop();
        }
    }


    /**
     * 获取闪屏广告
     */
    public void getAdData() {
        getAdNetHelper = new GetAdNetHelper();
        getAdDataListener = new GetAdDataListener();

        HashMap<String, Object> params = GetAdNetHelper.publicParameters();
        // Screen size is sent as width*height, so a 1080 by 1920 screen becomes "1080*1920".
        params.put("resolution", DeviceInfoUtil.getScreenWidth() + "*" + DeviceInfoUtil.getScreenHight());
        getAdNetHelper.setGetAdDataListener(getAdDataListener);
        getAdNetHelper.sendNetRequest(this, params);
    }

    public void updateUserInfo() {
        if (GlobalParameters.getInstance().getmUserBean() != null) {
            MyInfoNetHelper myInfoNetHelper = new MyInfoNetHelper();
            myInfoNetHelper.updateUserInfo(this, null, UserBean.class);
        }
    }




    /**
     * 发送检查更新请求
     */
    public void sendCheckUp() {
        if (mCheckUpHelper == null) {
            mCheckUpHelper = new CheckUpdateNetHelper<>();
        }
        if (checkUpgrade == null) {
            checkUpgrade = new CheckUpgrade();
        }
        // Results come back through CheckUpgrade. The helper and listener are created once and
        // reused on later calls.
        mCheckUpHelper.checkUpdateRequest(this, checkUpgrade, null);
    }


    /**
     * 网络判断更新
     */
    public class CheckUpgrade implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // Re-runs the forced-update check and saves the customer service number from the
            // response.
            if (data != null) {
                updateApp();
                doSaveDataToNative(data);
            }
        }
    }


    public class GetAdDataListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {

            // Only ret 1 with a non-empty image URL continues to updateAdData. A failed request or
            // an ad without an image goes through toActivity(0), still honouring the minimum
            // delay.
            if (data != null && 1 == data.getRet()) {
                String responseData = data.getJsonObject().toString();
                adBean = JSON.parseObject(responseData, AdBean.class);

                if (adBean.getData() != null && !StringUtils.isEmpty(adBean.getData().getAd_img_url())) {

                    updateAdData(data);
                } else {
                    toActivity(0);
                }
            } else {
                toActivity(0);
            }


        }

    }


    /**
     * 广告判断
     */
    public void updateAdData(FamilyDoctorBean data) {

        // The new ad is compared with the cached JSON. For example, with cached ad 5 and new ad 5
        // whose "5adimage.png" exists, the result is message 1. If ad 5 has no file, the image is
        // downloaded again and the result is 0. A new ad 7 deletes "5adimage.png", saves the new
        // JSON, downloads "7adimage.png" and gives 0. So an ad is shown only once its image is
        // already on disk.
        String imgHost = ConfigNetwork.getInstance().imgHostUrl;

        //从未保存广告，直接缓存图片
        if (StringUtils.isEmpty(adJson)) {
            // With no ad cached yet, the response is saved as the reference for the next launch
            // and the image is fetched, but this launch goes through message 0.
            SharedPreferencesUtils.saveAdDataJson(data.getJsonObject().toString());
            DownloadImage.getDownloadImage().startDownload(imgHost + adBean.getData().getAd_img_url(), Strs.IMAGE_CACHE_DIR, adBean.getData().getAd_id() + "adimage.png");
            toActivity(0);
        } else {//已经保存过广告
            AdBean adBeanTemp = JSON.parseObject(adJson, AdBean.class);
            if (adBean.getData().getAd_id() == adBeanTemp.getData().getAd_id()) {
                // The file is checked under the cached id, which equals the new id in this branch.
                if (!FileUtil.fileIsExists(Strs.IMAGE_CACHE_DIR, adBeanTemp.getData().getAd_id() + "adimage.png")) {
                    DownloadImage.getDownloadImage().startDownload(imgHost + adBean.getData().getAd_img_url(), Strs.IMAGE_CACHE_DIR, adBean.getData().getAd_id() + "adimage.png");
                    toActivity(0);
                } else {
                    toActivity(1);
                }
            } else {
                FileUtil.deleteFile(Strs.IMAGE_CACHE_DIR, adBeanTemp.getData().getAd_id() + "adimage.png");
                SharedPreferencesUtils.saveAdDataJson(data.getJsonObject().toString());
                DownloadImage.getDownloadImage().startDownload(imgHost + adBean.getData().getAd_img_url(), Strs.IMAGE_CACHE_DIR, adBean.getData().getAd_id() + "adimage.png");
                toActivity(0);
            }
        }
    }

    /**
     * If the callback comes 1500 ms after onCreate, the message is posted with a 500 ms delay; at
     * 2500 ms it is posted at once. type becomes the message code, 0 or 1.
     */
    public void toActivity(int type) {

        endTime = System.currentTimeMillis();
        if ((endTime - startTime) < 2000) {
            handler.sendEmptyMessageDelayed(type, 2000 - (endTime - startTime));
        } else {
            handler.sendEmptyMessage(type);
        }
    }


    /**
     * 保存客服电话到本地
     */

    private void doSaveDataToNative(FamilyDoctorBean data) {
        try {
            // If "sys" is missing, getJSONObject throws JSONException, which is caught and
            // printed, and the stored number stays as it was. A missing customer_num is stored as
            // optString's empty string.
            if (data.getData() != null && data.getData().getJSONObject("sys") != null) {
                String serviceNumber = data.getData().getJSONObject("sys").optString("customer_num");
                SharedPreferencesUtils.setServiceNumber(this, serviceNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void updateApp() {

        // The bean is null until update() stores one, and then nothing happens.
        final CheckUpdateBean bean = GlobalParameters.getInstance().getmCheckUpdate();

        LogUtils.d(TAG, "checkUpgrade_____");
        if (bean != null && bean.getApp() != null) {
            final DownloadApk downloadApk = new DownloadApk(this);

            switch (bean.getApp().getType()) {
                // 强制更新
                case 2:
                    isUpgrade = true;
                    // Removing message 0 cancels a navigation already queued by toActivity. A
                    // queued message 1 still arrives but is blocked by isUpgrade.
                    handler.removeMessages(0);
                    // The dialog's single button dismisses it and starts the APK download from the
                    // bean's URL. Nothing here clears isUpgrade.
                    PublicDialogUtils.getInstance().showOneButtonAlertDialog(bean.getApp().getTitle(), bean.getApp().getTxt(), SplashActivity.this, ResUtil.getString(R.string.immediately_update_app), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                            downloadApk.downLoadApk(bean.getApp().getUrl());
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    }


    public void initApp() {
        if (!StringUtils.isEmpty(data)) {
            GlobalParameters.getInstance().setmUserBean(JSON.parseObject(data, UserBean.class));
            UserBean userBean = GlobalParameters.getInstance().getmUserBean();

            // A stored user whose is_company is -1 is discarded: the saved JSON and data are both
            // cleared, so message 0 later routes to login. Otherwise the profile refresh is
            // requested.
            if (null != userBean && userBean.getData() != null && userBean.getData().getUser().getIs_company()==-1) {
                SharedPreferencesUtils.saveUserInfoJSON(getApplicationContext(), "");
                data = "";
            } else {
                updateUserInfo();
            }
        }
    }

    /**
     * 创建图片下载目录
     */
    private void creatPohtoPath() {

        // The directory is created only when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File imageDirFiles =new File(Strs.IMAGE_CACHE_DIR);
            if (!imageDirFiles.exists()) {
                imageDirFiles.mkdirs();
            }

        }
    }

    private void startTest() {
        startActivity(new Intent(this, TestActivity.class));
    }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A first launch (count below 1) shows the guide even when user data is
                    // stored. The remaining branches match AdActivity's routing.
                    if (startNumCount < 1) {
                        intent = new Intent(SplashActivity.this, GuideActivity.class);
                    } else if (!StringUtils.isEmpty(data)) {
                        UserBean userBean = JSON.parseObject(data, UserBean.class);
                        GlobalParameters.getInstance().setmUserBean(userBean);
                        if (userBean != null && userBean.getData() != null) {
                            if (userBean.getData().getPhone_ok() == 0) {
                                intent = new Intent(SplashActivity.this, BindPhoneActivity.class);
                            }else {
                                intent = new Intent(SplashActivity.this,HomeSildMenuActivity.class);
                            }
                        }else {
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                        }
                    } else {
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                    }
                    // Every branch above assigns intent, so in practice only isUpgrade can stop
                    // the launch.
                    if (intent != null && !isUpgrade) {
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.activity_right_in,
                                R.anim.activity_left_harf_out);
                    }
                    break;
                // 检查更新结果已到
                case 6007:
                    // The freshly arrived update result is applied; a forced update drops a pending
                    // message 0 there.
                    updateApp();
                    break;

                // Posted only by toActivity(1), when the cached ad image already exists.
                case 1:
                    if (!isUpgrade) {
                        intent = new Intent(SplashActivity.this, AdActivity.class);
                        intent.putExtra("adBean", adBean);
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
    public void update(CheckUpdateBean bean) {
        // The bean is stored globally before posting, so updateApp, run for 6007 on the main
        // thread, reads it. The extra thread only posts the message.
        GlobalParameters.getInstance().setmCheckUpdate(bean);
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(6007);
            }
        }).start();

    }

}
