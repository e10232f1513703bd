/*
 * Process-wide singleton that drives the audio-video call flow by sending Intents to the app's own
 * services. CoreService receives SDK initialization, outgoing call data, cancel, enter-room and
 * receiver requests, each marked by its own extra; MuiscService starts and stops ring tones.
 * Initialization needs an AV user-info JSON read from shared preferences, and sendAVInfoRequest
 * has a network helper send a user-info request. Callers register CancelVideo and
 * IMInqueryListener callbacks, which cancelVideo, receiverVideo and updateInquery invoke when set.
 * Room exit and context shutdown go directly to the video control object taken from the
 * application.
 */
package com.evrinix.familydoctor.tencent;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.bean.ConsultationSuccess;
import com.evrinix.familydoctor.tencent.net.EvriNixAVNetHelper;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;
import com.evrinix.familydoctor.yizhenvideo.control.YiQavsdkControl;

import java.util.HashMap;

/**
 * @class AVManager
 * @brief 腾讯视频管理类
 */
public class AVManager {
    private static final String TAG = "AVManager";

    /**
     * Intent extra key under which startCalling puts the serialized video data.
     */
    private static final String VIDEO = "video";
    private static final String VIDEO_CANCEL = "video_cancel";

    public static final String VIDEO_STATIS_CALLING = "calling";
    public static final String VIDEO_STATIS_START = "start";
    public static final String VIDEO_STATIS_CLOSE = "close";
    //设置为单例模式
    private static volatile AVManager instance = new AVManager();
    /**
     * Only one cancel listener is held; a later setmCancelListener replaces it, and while it is
     * null cancelVideo and receiverVideo do nothing.
     */
    private CancelVideo mCancelListener = null;
    /**
     * Set through setInqueryListener; while it is null, updateInquery drops the ID.
     */
    private IMInqueryListener mInqueryListener = null;
    private YiQavsdkControl mQavsdkControl = null;
    /**
     * Created on the first sendAVInfoRequest and reused afterwards, so a listener registered once
     * stays attached for later requests.
     */
    private EvriNixAVNetHelper mEvriNixHelper;

    public void setmCancelListener(CancelVideo mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    /**
     * @interface CancelVideo
     * @brief 结束聊天接口
     */
    public interface CancelVideo {
        /**
         * @return void
         * @brief 结束聊天
         */
        void cancelVideo();

        void receiverVideo();
    }

    public interface IMInqueryListener {
        void onUpdata(String inqueryID);
    }
    /**
     * @brief 私有化构造方法
     */
    private AVManager() {
        // Cached once and used by exitRoom and stopContext; setInqueryListener instead asks the
        // application for the control on each call.
        mQavsdkControl = FamilyDoctorApplication.getApp().getVideoQavsdkControl();
    }

    /**
     * @return AVManager
     * @brief 获取单例
     */
    public static AVManager getInstance() {
        return instance;
    }

    public void sendAVInfoRequest() {
        // Passing null keeps whatever listener the helper already holds instead of clearing it.
        sendAVInfoRequest(null);
    }

    public void setInqueryListener(IMInqueryListener listener) {

        // If the SDK has no AV context yet, initialization is started from the stored user info;
        // initTencentSdk(null) only logs when nothing is stored. The listener is saved in either
        // case.
        if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext() == null) {
            initTencentSdk(null);
        }
        mInqueryListener = listener;
    }
    public void updateInquery(String inqueryID) {

        if (mInqueryListener != null) {
            mInqueryListener.onUpdata(inqueryID);
        }
    }

    public void sendAVInfoRequest(NetDataListener listener) {

        if (mEvriNixHelper == null) {
            mEvriNixHelper = new EvriNixAVNetHelper();
        }
        if (listener != null) {
            mEvriNixHelper.setmAVUserListener(listener);
        }
        mEvriNixHelper.sendAVUserInfoRequest();
    }

    public void startMuiscService() {
        Intent intent = new Intent();
        intent.setAction("com.evrinix.familydoctor.MuiscService");
        // Restricting the intent to this app's package makes it acceptable to startService, which
        // newer Android releases reject for implicit service intents.
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        FamilyDoctorApplication.getApp().
                startService(intent);
    }

    public void startMuiscBusy() {
        Intent intent = new Intent();
        // ring_start marks a start request and muisc_path names the tone file; the busy, receiving
        // and calling variants differ only in that file name.
        intent.putExtra("ring_start", "ring_start");
        intent.putExtra("muisc_path", "video_busy.mp3");
        intent.setAction("com.evrinix.familydoctor.MuiscService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        FamilyDoctorApplication.getApp().
                startService(intent);
    }
    public void startMuiscReciving() {
        Intent intent = new Intent();
        intent.putExtra("ring_start", "ring_start");
        intent.putExtra("muisc_path", "video_receiving.mp3");
        intent.setAction("com.evrinix.familydoctor.MuiscService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        FamilyDoctorApplication.getApp().
                startService(intent);
    }

    public void startMuiscCalling() {
        Intent intent = new Intent();
        intent.putExtra("ring_start", "ring_start");
        intent.putExtra("muisc_path", "video_calling.mp3");
        intent.setAction("com.evrinix.familydoctor.MuiscService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        FamilyDoctorApplication.getApp().
                startService(intent);
    }

    public void stopMuisc() {

        Intent intent = new Intent();
        // Stopping also goes through startService; here only the ring_stop extra sets it apart
        // from a start request.
        intent.putExtra("ring_stop", "ring_stop");
        intent.setAction("com.evrinix.familydoctor.MuiscService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        FamilyDoctorApplication.getApp().
                startService(intent);
    }
    /**
     * @return void
     * @brief 启动腾讯视频服务
     */
    public void startTencentService() {

        // With no stored user info, CoreService is started with no extras; otherwise
        // initialization runs with the stored JSON, which is read twice.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getAVUserinfoJson())) {
            Intent intent = new Intent();
            intent.setAction("com.evrinix.familydoctor.CoreService");
            intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
            FamilyDoctorApplication.getApp().
                    startService(intent);
        } else {
            initTencentSdk(SharedPreferencesUtils.getAVUserinfoJson());
        }

    }

    /**
     * @param message :需要发送的内容
     * @return void
     * @brief 发送启动腾讯视频消息
     */
    public void startCalling(ConsultationSuccess message) {
        // A null message throws a NullPointerException here; only the video data part is
        // serialized to JSON and passed under the video extra.
        ConsultationSuccess.VideoData data = message.getVideoData();
        String videoString = JSON.toJSONString(data);
        LogUtils.e(TAG,"startCalling videoString=" + videoString);
        Intent intent = new Intent();
        intent.setAction("com.evrinix.familydoctor.CoreService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        intent.putExtra(VIDEO, videoString);
        FamilyDoctorApplication.getApp().
                startService(intent);
    }

    public void sendAVStatis(String tag, String inquery, String videoID) {
        // A fresh helper is created on each call. This local shadows the cached mEvriNixHelper
        // field.
        EvriNixAVNetHelper mEvriNixHelper = new EvriNixAVNetHelper();

         HashMap<String, Object> parmas = EvriNixAVNetHelper.publicParameters();
        parmas.put("inquery_id", inquery);
        // tag is sent unchanged as action_type; passing VIDEO_STATIS_START, for instance, sends
        // start.
        parmas.put("action_type", tag);
        parmas.put("video_id", videoID);
        // Both doctor_uid and uid take the current user's uid, and user_type is fixed to user;
        // every getter in the chain must return non-null, or a NullPointerException is thrown.
        parmas.put("doctor_uid", GlobalParameters.getInstance().getmUserBean().getData().getUser().getUid());
        parmas.put("uid", GlobalParameters.getInstance().getmUserBean().getData().getUser().getUid());
        parmas.put("user_type", "user");
        LogUtils.e(TAG,JSON.toJSONString(parmas));
        mEvriNixHelper.sendAVstatistics(parmas);
    }
    /**
     * @return void
     * @brief 退出视频聊天房间
     */
    public void exitRoom() {
        Log.d(TAG, "exitRoom-------");
        // The null checks guard only the audio service stop; the room exit on the next line is
        // called on the control in any case.
        if (null != mQavsdkControl && null != mQavsdkControl.getAVContext() && null != mQavsdkControl.getAVContext().getAudioCtrl()) {
            mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
        }
        mQavsdkControl.exitRoom();
    }

    public void stopContext() {
        mQavsdkControl.stopContext();
    }

    /**
         * @return void
         * @brief 登录腾讯视频聊天
         * @param initString
         */
    public void initTencentSdk(String initString) {
        Intent intent = new Intent();
        intent.setAction("com.evrinix.familydoctor.CoreService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        intent.putExtra("init_tencent_video", "init_tencent_video");
        // The argument takes priority, and the stored preference JSON is used when it is null or
        // empty. For example, initTencentSdk(null) sends the stored JSON if there is one; with
        // nothing stored, no intent is sent and only a log line is written.
        if (TextUtils.isEmpty(initString)) {
            String parameter = SharedPreferencesUtils.getAVUserinfoJson();
            if (!TextUtils.isEmpty(parameter)) {
                initString = parameter;
            }
        }
        if (!TextUtils.isEmpty(initString)) {
            intent.putExtra("av_user_info",initString);
            LogUtils.e(TAG,initString);
            FamilyDoctorApplication.getApp().startService(intent);
        } else {
            LogUtils.e(TAG,"initTencentSdk parameters =null");
        }

    }

    public void sendMessage() {
        Intent intent = new Intent();
        intent.setAction("com.evrinix.familydoctor.CoreService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        // Cancel request: the video_cancel extra carries the same text as the VIDEO_CANCEL
        // constant.
        intent.putExtra("video_cancel", "video_cancel");
        FamilyDoctorApplication.getApp().
                startService(intent);
    }

    public void sendEnterRoomMessage() {
        // As in sendMessage and sendReceiverMessage, only the extra's key, with a matching value,
        // marks this request to CoreService.
        Intent intent = new Intent();
        intent.setAction("com.evrinix.familydoctor.CoreService");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        intent.putExtra("enter_room", "enter_room");
        FamilyDoctorApplication.getApp().
                startService(intent);
    }
    public void sendReceiverMessage() {
        Intent intent = new Intent();
        intent.setAction("com.evrinix.familydoctor.CoreService");
        LogUtils.e(TAG,"sendReceiverMessage");
        intent.setPackage(FamilyDoctorApplication.getApp().getPackageName());
        intent.putExtra("receiver_video", "receiver_video");
        FamilyDoctorApplication.getApp().
                startService(intent);
    }

    public void cancelVideo() {
        if (mCancelListener != null) {
            mCancelListener.cancelVideo();
        }
    }

    public void receiverVideo() {
        if (mCancelListener != null) {
            mCancelListener.receiverVideo();
        }
    }
}
