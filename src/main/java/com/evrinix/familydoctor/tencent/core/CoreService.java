/*
 * Runs in the background to set up one-to-one video calls over Tencent IM and the Tencent AV SDK.
 * Incoming custom IM messages are decoded from JSON and dispatched on their type field, and
 * outgoing signalling messages (enter_room, ask, answer, video_cancel, video_receiver) are built
 * as JSON custom elements and sent through sendMessage with a retrying callback. The current
 * call's state (mRoomParams, mInitParameters and the last video, enter-room and ask elements) is
 * shared by the start-intent handler, the IM listener and a broadcast receiver. AV context startup
 * is deferred through a main-looper Handler, and the results of starting the context and entering
 * a room come back as broadcasts, which either open the call screen or retry.
 */
package com.evrinix.familydoctor.tencent.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.TIMConnListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMProfileSystemElem;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVRoom;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.tencent.bean.TencentInitParameters;
import com.evrinix.familydoctor.tencent.bean.TencentRoomParameters;
import com.evrinix.familydoctor.tencent.bean.YIMAnswerElem;
import com.evrinix.familydoctor.tencent.bean.YIMAskElem;
import com.evrinix.familydoctor.tencent.bean.YIMCancelELem;
import com.evrinix.familydoctor.tencent.bean.YIMElem;
import com.evrinix.familydoctor.tencent.bean.YIMElemType;
import com.evrinix.familydoctor.tencent.bean.YIMEnterRoomElem;
import com.evrinix.familydoctor.tencent.bean.YIMReceiverElem;
import com.evrinix.familydoctor.tencent.bean.YIMVideoElem;
import com.evrinix.familydoctor.tencent.net.InitAVContext;
import com.evrinix.familydoctor.utils.DateTimeUtils;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;
import com.evrinix.familydoctor.yizhenvideo.Util;
import com.evrinix.familydoctor.yizhenvideo.activity.EvrinixInquiryAVActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

/**
 * A started service whose onBind returns null, so it is driven only by start intents, IM callbacks
 * and broadcasts. onCreate wires up the listeners that onDestroy removes.
 */
public class CoreService extends Service {
    private static final String TAG = "CoreService";
    private static final String CHARSET = "UTF-8";

    /**
     * Holds the av_error_result from the last room-create broadcast, where 0 means success.
     */
    private int mCreateRoomErrorCode = 0;
    private int mLoginErrorCode = 0;
    /**
     * Counts consecutive failed room entries. It is reset to 0 on success or once
     * CREATE_ROOM_RETRY_MAX is reached.
     */
    private int mCurrentRetryCount = 0;
    /**
     * Failures raise the count to 1 and then 2, and each of those retries, because both are below
     * 3. The third failure raises it to 3, which resets it and posts the timeout message, so there
     * are three attempts in total.
     */
    private static final int CREATE_ROOM_RETRY_MAX = 3;
    /**
     * The public strings below serve two roles. Some are Intent extra keys read in deliveryIntent,
     * and VIDEO through INQUERY_REFERRAL are compared with the parsed type field in
     * handleYIIMMessage.
     */
    public static final String CORE_SERVICE = "com.evrinix.familydoctor.CoreService";
    public static final String USER_RECEIVER_VIDEO = "receiver_video";
    public static final String SEND_MESSAGE_CANCEL = "video_cancel";
    public static final String AV_USER_INFO = "av_user_info";
    public static final String INIT_TENCENT_SDK = "init_tencent_video";
    public static final String VIDEO = "video";
    public static final String VIDEO_RECEIVER = "video_receiver";
    public static final String VIDEO_CANCEL = "video_cancel";
    public static final String VIDEO_ENTER_ROOM = "enter_room";
    public static final String VIDEO_ASK = "ask";
    public static final String VIDEO_ANSWER = "answer";
    public static final String INQUERY_REFERRAL = "Referral";


    /**
     * Created lazily in startContext the first time a context start is handled.
     */
    private InitAVContext mInitAVContext;

    /**
     * Kept as one instance so onDestroy removes the same listener that initIM registered.
     */
    private final YITIMMessageListener mMessageListener = new YITIMMessageListener();

    /**
     * These fields are written from the start-intent path and from IM callbacks. volatile makes
     * each write visible to the other threads that read it.
     */
    private volatile YIMEnterRoomElem mYIMEnterRoomELem;
    private volatile YIMVideoElem mYIMVideoELem;
    /**
     * The last ask sent. Its timestamp is how a later answer is matched to that ask.
     */
    private volatile YIMAskElem mYIMAskElem;

    /**
     * The partner and room of the current call. It stays null until startCalling or sendAskMessage
     * fills it, and the send methods dereference it without a null check.
     */
    private TencentRoomParameters mRoomParams;
    /**
     * This user's own login data. Its identifier is written into every outgoing signalling message
     * as the sender.
     */
    private TencentInitParameters mInitParameters;

    private static final int TIME_OUT = 1000 * 60 * 30;
    /**
     * Also used as a Handler message code, which makes mHandler re-run initTencentSDK.
     */
    public static final int MAX_TIMEOUT = 10000;
    public static final int CHECK_LOGON_DELY = 1000 * 60 * 5;
    /**
     * Set when a call arrives before an AV context exists, so the login-complete broadcast carries
     * on into room creation. It is cleared after any login result, success or not.
     */
    private boolean isCalling = false;
    private static final int INIT_DELAY_TIME = 10000;
    public static final int MSG_CREATEROOM_TIMEOUT = 0x100;
    public static final int MSG_INIT_CONTEXT = 0x110;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart the service with a null intent, and
        // deliveryIntent ignores that case.
        deliveryIntent(intent);
        LogUtils.e("CoreService", "CoreService onStartCommand ");
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // The receiver is registered first, so context and room broadcasts caused by later work
        // already have a listener.
        initBroadCast();
        initIM();
        AVManager.getInstance().sendAVInfoRequest();
        LogUtils.e("CoreService", "CoreService onCreate ");
        super.onCreate();
    }

    /**
     * Only the first matching key is handled, checked in the fixed order below. A null intent or
     * one without extras does nothing. The cancel and receiver branches read
     * mRoomParams.identifier, so a call must already be set up.
     */
    private void deliveryIntent(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() == null) {
                return;
            }
        } else {
            return;
        }
        Bundle bundle = intent.getExtras();

        if (bundle.containsKey(SEND_MESSAGE_CANCEL)) {
            sendCancelMessage(mRoomParams.identifier);
        } else if (bundle.containsKey(INIT_TENCENT_SDK)) {
            intentInitSDK(intent);
        } else if (bundle.containsKey(VIDEO)) {
            String videoString = bundle.getString(VIDEO);
            LogUtils.e(TAG, videoString);
            // The VIDEO payload is stored before startCalling, which stores it again and copies
            // its fields into mRoomParams.
            mYIMVideoELem = JSON.parseObject(videoString, YIMVideoElem.class);
            startCalling(mYIMVideoELem);
        } else if (bundle.containsKey(VIDEO_ENTER_ROOM)) {
            // An enter-room request only makes sense after startCalling has stored a video element
            // with a partner identifier.
            if (mYIMVideoELem != null && mYIMVideoELem.data != null && mYIMVideoELem.data.toIdentifier != null) {
                sendEnterRoomMessage(mYIMVideoELem.data.toIdentifier);
            } else {
                LogUtils.e(TAG, "send enter Room wrong");
            }
        } else if (bundle.containsKey(USER_RECEIVER_VIDEO)) {
            sendReceiverMessage(mRoomParams.identifier);
        }
    }


    /**
     * The partner is the video element's toIdentifier. If an AV context already exists, room entry
     * starts at once. Otherwise isCalling is set and SDK init begins, and the
     * ACTION_START_CONTEXT_COMPLETE broadcast resumes room entry.
     */
    public void startCalling(YIMVideoElem yimVideoElem) {
        LogUtils.videoLog(DateTimeUtils.formatDate(System.currentTimeMillis() + "") + "      " + JSON.toJSONString(yimVideoElem));
        mYIMVideoELem = yimVideoElem;
        if (mRoomParams == null) {
            mRoomParams = new TencentRoomParameters();
        }
        mRoomParams.videoID = yimVideoElem.data.videoID;
        mRoomParams.userID = yimVideoElem.data.userID;
        mRoomParams.face = yimVideoElem.data.face;
        mRoomParams.identifier = yimVideoElem.data.toIdentifier;
        mRoomParams.masterID = yimVideoElem.data.masterID;
        mRoomParams.name = yimVideoElem.data.name;
        mRoomParams.roomID = yimVideoElem.data.roomID;
        mRoomParams.time = yimVideoElem.data.time;

        if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().hasAVContext()) {
            startCreateRoom(mRoomParams);
        } else {
            isCalling = true;
            initTencentSDK();
        }
    }

    /**
     * Tells the partner which room to join. It is filled from the stored video element, using its
     * toFace and toUID for face and userID, with this user's own identifier as the sender. It
     * needs mYIMVideoELem and mInitParameters to be set.
     */
    public void sendEnterRoomMessage(String identifier) {
        TIMCustomElem customElem = new TIMCustomElem();
        YIMEnterRoomElem yimEnterRoomElem = new YIMEnterRoomElem();
        yimEnterRoomElem.type = YIMElemType.enter_room.toString();
        yimEnterRoomElem.data.face = mYIMVideoELem.data.toFace;
        yimEnterRoomElem.data.identifier = mInitParameters.identifier;
        yimEnterRoomElem.data.masterID = mYIMVideoELem.data.masterID;
        yimEnterRoomElem.data.name = mYIMVideoELem.data.name;
        yimEnterRoomElem.data.time = mYIMVideoELem.data.time;
        yimEnterRoomElem.data.roomID = mYIMVideoELem.data.roomID;
        yimEnterRoomElem.data.userID = mYIMVideoELem.data.toUID;
        yimEnterRoomElem.data.videoID = mYIMVideoELem.data.videoID;
        String data = JSON.toJSONString(yimEnterRoomElem);
        LogUtils.d(TAG, "sendEnterRoomMessage message=" + data);
        LogUtils.videoLog(data);
        customElem.setData(data.getBytes());
        customElem.setDesc("您有一个视频问诊");
        TIMMessage message = new TIMMessage();
        // A non-zero return from addElement means the element was not added, so nothing is sent.
        if (message.addElement(customElem) != 0) {
            LogUtils.d(TAG, "addElement failed");
            return;
        } else {
            sendMessage(identifier, message);
        }

    }

    /**
     * Runs on the side that receives enter_room. It clears the old call state, takes the room and
     * partner from the enter_room data (identifier is the sender), and sends an ask with isInRoom
     * "0". The ask is stored so the answer can be matched by its timestamp.
     */
    public void sendAskMessage(YIMEnterRoomElem yimEnterRoomELem) {
        // This also nulls mYIMVideoELem. That is why deliveryTIMMessage later treats this side as
        // the receiver.
        resetData();
        mYIMEnterRoomELem = yimEnterRoomELem;
        if (mRoomParams == null) {
            mRoomParams = new TencentRoomParameters();
        }
        mRoomParams.time = yimEnterRoomELem.data.time;
        mRoomParams.roomID = yimEnterRoomELem.data.roomID;
        mRoomParams.name = yimEnterRoomELem.data.name;
        mRoomParams.masterID = yimEnterRoomELem.data.masterID;
        mRoomParams.face = yimEnterRoomELem.data.face;
        mRoomParams.identifier = yimEnterRoomELem.data.identifier;
        mRoomParams.userID = yimEnterRoomELem.data.userID;
        mRoomParams.videoID = yimEnterRoomELem.data.videoID;
        TIMCustomElem customElem = new TIMCustomElem();
        YIMAskElem yimAskElem = new YIMAskElem();
        yimAskElem.type = YIMElemType.ask.toString();
        yimAskElem.data.identifier = mInitParameters.identifier;
        yimAskElem.data.isInRoom = "0";
        yimAskElem.data.roomID = mRoomParams.roomID;
        // The partner echoes this timestamp back in its answer. For example, an ask sent with
        // "12345" is only accepted back as an answer carrying "12345".
        yimAskElem.data.timestamp = System.currentTimeMillis() + "";
        yimAskElem.data.videoID = mRoomParams.videoID;
        mYIMAskElem = yimAskElem;
        String data = JSON.toJSONString(yimAskElem);
        LogUtils.d(TAG, "sendAskMessage message=" + data);
        LogUtils.videoLog(data);
        customElem.setData(data.getBytes());
        TIMMessage message = new TIMMessage();
        if (message.addElement(customElem) != 0) {
            LogUtils.d(TAG, "addElement failed");
            return;
        } else {
            sendMessage(mRoomParams.identifier, message);
        }
    }


    /**
     * Replies to an ask and echoes the ask's timestamp. isInRoom is "1" only when this device has
     * a room and the asker is the current partner. Any exception while checking this, such as a
     * null identifier, falls back to "0".
     */
    public void sendAnswerMessage(YIMAskElem yimAskElem) {
        TIMCustomElem customElem = new TIMCustomElem();
        YIMAnswerElem yimAnswerElem = new YIMAnswerElem();
        yimAnswerElem.type = YIMElemType.answer.toString();
        yimAnswerElem.data.identifier = mInitParameters.identifier;
        try {
            if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().getRoom() != null && mRoomParams != null &&
                    mRoomParams.identifier.equals(yimAskElem.data.identifier)) {
                yimAnswerElem.data.isInRoom = "1";
            } else {
                yimAnswerElem.data.isInRoom = "0";
            }
        } catch (Exception e) {
            yimAnswerElem.data.isInRoom = "0";
        }
        // mRoomParams is dereferenced here without a guard. The only caller in this class checks
        // that it is non-null first.
        yimAnswerElem.data.roomID = mRoomParams.roomID;
        yimAnswerElem.data.timestamp = yimAskElem.data.timestamp + "";
        yimAnswerElem.data.videoID = mRoomParams.videoID;
        String data = JSON.toJSONString(yimAnswerElem);
        LogUtils.d(TAG, "sendAnswerMessage message=" + data);
        LogUtils.videoLog(data);
        customElem.setData(data.getBytes());
        TIMMessage message = new TIMMessage();
        if (message.addElement(customElem) != 0) {
            LogUtils.d(TAG, "addElement failed");
        } else {
            sendMessage(mRoomParams.identifier, message);
        }
    }

    /**
     * The identifier parameter is the recipient. The room and video IDs come from the current
     * mRoomParams.
     */
    public void sendCancelMessage(String identifier) {
        TIMCustomElem customElem = new TIMCustomElem();
        YIMCancelELem yimCancelELem = new YIMCancelELem();
        yimCancelELem.type = YIMElemType.video_cancel.toString();
        yimCancelELem.data.identifier = mInitParameters.identifier;
        yimCancelELem.data.roomID = mRoomParams.roomID;
        yimCancelELem.data.videoID = mRoomParams.videoID;
        String data = JSON.toJSONString(yimCancelELem);
        LogUtils.d(TAG, "sendCancelMessage message=" + data);
        LogUtils.videoLog(data);
        customElem.setData(data.getBytes());
        TIMMessage message = new TIMMessage();
        if (message.addElement(customElem) != 0) {
            LogUtils.d(TAG, "addElement failed");
            return;
        } else {
            sendMessage(identifier, message);
        }
    }


    /**
     * Unlike ask, this always reports isInRoom "1" and stamps the current time instead of echoing
     * a timestamp.
     */
    public void sendReceiverMessage(String identifier) {
        LogUtils.e(TAG, "sendReceiverMessage");
        TIMCustomElem customElem = new TIMCustomElem();
        YIMReceiverElem yimReceiverELem = new YIMReceiverElem();
        yimReceiverELem.type = YIMElemType.video_receiver.toString();
        yimReceiverELem.data.identifier = mInitParameters.identifier;
        yimReceiverELem.data.roomID = mRoomParams.roomID;
        yimReceiverELem.data.videoID = mRoomParams.videoID;
        yimReceiverELem.data.isInRoom = "1";
        yimReceiverELem.data.timestamp = System.currentTimeMillis() + "";
        String data = JSON.toJSONString(yimReceiverELem);
        LogUtils.d(TAG, "sendReceiverMessage message=" + data);
        LogUtils.videoLog(data);
        customElem.setData(data.getBytes());

        TIMMessage message = new TIMMessage();
        if (message.addElement(customElem) != 0) {
            LogUtils.d(TAG, "addElement failed");
        } else {
            sendMessage(identifier, message);
        }
    }


    /**
     * Every signalling message goes out as a single-chat (C2C) message to the given identifier. A
     * fresh callback is attached each time, which resends the message on errors.
     */
    public void sendMessage(String identifier, TIMMessage message) {
        LogUtils.e(TAG, "sendMessage   identifier:" + identifier + "     message:" + message.toString());

        //获取会话扩展实例
        TIMConversation conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,             //会话类型：单聊消息
                identifier);                      //会话对方用户帐号
        //发送消息
        conversation.sendMessage(message, new TIMMessageCallBack(conversation, message));
    }

    /**
     * Used for the INIT_TENCENT_SDK intent. The user info JSON comes from the intent, and an empty
     * value is only logged.
     */
    private void intentInitSDK(Intent intent) {
        String avuserInfo = intent.getExtras().getString(AV_USER_INFO);
        if (!TextUtils.isEmpty(avuserInfo)) {
            TencentInitParameters parameters = JSON.parseObject(avuserInfo, TencentInitParameters.class);
            initContext(parameters);
        } else {
            LogUtils.e(TAG, "intentInitSDK_---------wrong");
        }
    }

    /**
     * Reads the same user info JSON from stored preferences. It is used when a call arrives
     * without a context, on connectivity changes, and for the MAX_TIMEOUT handler code.
     */
    private void initTencentSDK() {
        String userInfo = SharedPreferencesUtils.getAVUserinfoJson();
        LogUtils.e(TAG, userInfo);
        if (!TextUtils.isEmpty(userInfo)) {
            TencentInitParameters parameters = JSON.parseObject(userInfo, TencentInitParameters.class);
            initContext(parameters);
        } else {
            LogUtils.e(TAG, "initTencentSDK---------wrong");
        }
    }

    /**
     * Stores the parameters and hands the actual start to mHandler on the main looper.
     * startContext reads mInitParameters when the message is handled, so it uses the most recently
     * stored value.
     */
    public void initContext(TencentInitParameters parameters) {
        mInitParameters = parameters;
        mHandler.sendEmptyMessage(MSG_INIT_CONTEXT);
    }

    /**
     * Skips starting when a context already exists, so repeated triggers such as connectivity
     * broadcasts do not start a second one.
     */
    private void startContext(TencentInitParameters parameters) {
        if (mInitAVContext == null) {
            mInitAVContext = new InitAVContext();
        }
        mInitParameters = parameters;
        if (!FamilyDoctorApplication.getApp().getVideoQavsdkControl().hasAVContext()) {
            mInitAVContext.startAVContext(parameters);
        }
    }

    @Override
    public void onDestroy() {
        // IM and broadcast inputs are removed before the AV context is stopped.
        TIMManager.getInstance().removeMessageListener(mMessageListener);
        unregister();
        AVManager.getInstance().stopContext();
        AVManager.getInstance().startTencentService();
        super.onDestroy();
    }

    /**
     * roomID must parse as a decimal int, for example "42" enters room 42 with the call's videoID.
     * A value of "0" is skipped. Before entering, the audio service is started and the mic
     * disabled, but only when the whole audio-control chain exists. Without a network connection
     * only a toast is shown.
     */
    private void startCreateRoom(TencentRoomParameters parameters) {
        if (Util.isNetworkAvailable(FamilyDoctorApplication.getApp())) {
            int relationId = Integer.valueOf(parameters.roomID);
            if (relationId != 0) {
                if (FamilyDoctorApplication.getApp().getVideoQavsdkControl() != null &&
                        FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext() != null &&
                        FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext().getAudioCtrl() != null) {
                    FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext().getAudioCtrl().startTRAEService();
                    FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext().getAudioCtrl()
                            .enableMic(false);
                }
                FamilyDoctorApplication.getApp().getVideoQavsdkControl().enterRoom(relationId, parameters.videoID);
            }
        } else {
            Toast.makeText(FamilyDoctorApplication.getApp(), "网络无连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reacts to the AV lifecycle broadcasts registered in initBroadCast and to connectivity
     * changes.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.d(TAG, "WL_DEBUG onReceive action = " + action);

            if (action.equals("com.evrinix.familydoctor.ACTION_ROOM_CREATE_COMPLETE")) {
                // A result has arrived, so any pending create-room timeout message is dropped.
                mHandler.removeMessages(MSG_CREATEROOM_TIMEOUT);
                LogUtils.d("c创建房间中……");
                mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
                if (mCreateRoomErrorCode == 0) {
                    // On success the call screen opens and the retry count starts over.
                    deliveryTIMMessage();
                    mCurrentRetryCount = 0;
                } else {
                    if (FamilyDoctorApplication.getApp().getVideoQavsdkControl() != null &&
                            FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext() != null &&
                            FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext().getAudioCtrl() != null) {
                        // Undoes the audio service start made in startCreateRoom and clears the
                        // room flags before retrying.
                        FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext().getAudioCtrl().stopTRAEService();
                    }
                    mCurrentRetryCount++;
                    FamilyDoctorApplication.getApp().getVideoQavsdkControl().setCreateRoomStatus(false);
                    FamilyDoctorApplication.getApp().getVideoQavsdkControl().setCloseRoomStatus(false);
                    // retry entering the room a few times before reporting the failure
                    if (mCurrentRetryCount < CREATE_ROOM_RETRY_MAX) {
                        startCreateRoom(mRoomParams);
                    } else {
                        mCurrentRetryCount = 0;
                        // After the last failed attempt the timeout message is posted, and
                        // mHandler shows the no-network toast.
                        mHandler.sendEmptyMessage(MSG_CREATEROOM_TIMEOUT);
                    }
                    LogUtils.e("创建房间失败");
                }
            } else if (action.equals("com.evrinix.familydoctor.ACTION_CLOSE_ROOM_COMPLETE")) {
                LogUtils.d("ACTION_CLOSE_ROOM_COMPLETE");
            } else if (action.equals("com.evrinix.familydoctor.ACTION_START_CONTEXT_COMPLETE")) {
                // Login result of starting the context. A pending call proceeds only when this is
                // 0.
                mLoginErrorCode = intent.getIntExtra("av_error_result", 0);
                if (mLoginErrorCode == 0) {
                    LogUtils.e("login success");
                    if (isCalling) {
                        startCreateRoom(mRoomParams);
                    }
                } else {
                    LogUtils.e("login error:");
                }
                // Cleared on both outcomes, so a failed login drops the pending call rather than
                // retrying it later.
                isCalling = false;

            } else if (action.equals("com.evrinix.familydoctor.ACTION_CLOSE_CONTEXT_COMPLETE")) {
                FamilyDoctorApplication.getApp().getVideoQavsdkControl().setIsInStopContext(false);
                LogUtils.e("stop complete");
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // When connectivity changes and no context exists, initialisation is retried from
                // the stored user info.
                if (!FamilyDoctorApplication.getApp().getVideoQavsdkControl().hasAVContext()) {
                    initTencentSDK();
                }
            }
            Log.e(TAG, "WL_DEBUG ANR StartContextActivity onReceive action = " + action + " Out");
        }
    };

    public void unregister() {
        FamilyDoctorApplication.getApp().unregisterReceiver(mBroadCastReceiver);
    }


    /**
     * Registers the message listener and logs connection events. A forced offline stops the AV
     * context.
     */
    public void initIM() {
        TIMManager.getInstance().addMessageListener(mMessageListener);
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                LogUtils.videoLog("TIMConnListener  onConnected");
            }

            @Override
            public void onDisconnected(int i, String s) {
                LogUtils.videoLog("TIMConnListener  onDisconnected  i=" + i + "s=" + s);
            }

            @Override
            public void onWifiNeedAuth(String s) {
                LogUtils.videoLog("TIMConnListener  onWifiNeedAuth s=" + s);
            }
        });

        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                LogUtils.e(TAG, "-------------");
                LogUtils.videoLog(DateTimeUtils.formatDate(System.currentTimeMillis() + "") + "         onForceOffline onForceOffline  logout");
                FamilyDoctorApplication.getApp().getVideoQavsdkControl().stopContext();
            }
        });
    }

    /**
     * Only the first element of the first message in a batch is decoded and dispatched. Every
     * message in the batch still passes through recordMessage.
     */
    private class YITIMMessageListener implements TIMMessageListener {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            if (list != null && list.size() > 0) {
                LogUtils.d(TAG, "TIMMessageListener list size==" + list.size());
                TIMMessage message = list.get(0);
                TIMElem elem = message.getElement(0);
                TIMElemType type = elem.getType();
                if (elem instanceof TIMProfileSystemElem) {
                    LogUtils.d(TAG,"*************   TIMProfileSystemElem");
                }
                if (type == TIMElemType.Custom) {
                    TIMCustomElem e = (TIMCustomElem) elem;
                    byte[] data = e.getData();
                    byte[] ext = e.getExt();
                    try {
                        String tag = "";
                        // The ext bytes are optional and are decoded only for logging.
                        if (ext != null) {
                            tag = new String(ext, "UTF-8");
                        }
                        String msg = new String(data, CHARSET);
                        LogUtils.videoLog(DateTimeUtils.formatDate(System.currentTimeMillis() + "") + "        " + msg);
                        LogUtils.e("CoreService", "mMessageLister Messsage  Custom =" + e.getDesc() + "-------- ext=" + tag + "-----data=" + msg);

                        // The decoded JSON text is dispatched on its type field.
                        handleYIIMMessage(msg);

                    } catch (UnsupportedEncodingException e1) {
                        LogUtils.e("CoreService", "TIMMessageListener UnsupportedEncodingException ");
                        e1.printStackTrace();
                    }
                }
            }
            // Each batch is also logged and marked read, including batches whose first element was
            // not custom.
            recordMessage(list);
            return true;
        }
    }

    /**
     * Marks the conversation of every message as read and logs every custom element. It dispatches
     * nothing. Decoding errors are swallowed, so one bad element does not stop the loop.
     */
    private void recordMessage(List<TIMMessage> list) {
        for (int i = 0; i < list.size(); i++) {
            TIMMessage message = list.get(i);
            message.getConversation().setReadMessage();
            long length = message.getElementCount();
            for (int j = 0; j < length; j++) {
                TIMElem elem = message.getElement(j);
                TIMElemType type = elem.getType();
                LogUtils.videoLog("Record message Receive IM message----message Type=" + type.name() + "\n" + message.toString());
                if (type == TIMElemType.Custom) {
                    TIMCustomElem e = (TIMCustomElem) message.getElement(j);
                    if (e.getType() == TIMElemType.Custom) {
                        byte[] data = e.getData();
                        byte[] ext = e.getExt();
                        try {
                            String tag = "";
                            if (ext != null) {
                                tag = new String(ext, "UTF-8");
                            }
                            String msg = new String(data, CHARSET);
                            LogUtils.videoLog("Record message--" + DateTimeUtils.formatDate(System.currentTimeMillis() + "") + "        mMessageLister Messsage  Custom" + msg);
                            LogUtils.e("CoreService", "mMessageLister Messsage  Custom =" + e.getDesc() + "-------- ext=" + tag + "-----data=" + msg);
                        } catch (Exception e1) {

                        }
                    } else {
                        LogUtils.e("CoreService", "TIM message type!=Customtype=" + e.getType());
                    }
                }
            }
        }

    }


    /**
     * Parses the JSON once as YIMElem to read its type, then again as the concrete element class.
     * Unknown types, or text that parses to null, are ignored. It always returns true.
     */
    public boolean handleYIIMMessage(String msg) {
        LogUtils.e("CoreService", msg);

        YIMElem message = JSON.parseObject(msg, YIMElem.class);
        if (message != null) {
            if (VIDEO.equals(message.type)) {
                YIMVideoElem yimVideoElem = JSON.parseObject(msg, YIMVideoElem.class);
                try {
                    // A new video request is accepted only when the device is neither entering a
                    // room nor in one. Otherwise it is dropped, so the ongoing call is not
                    // replaced.
                    if (!FamilyDoctorApplication.getApp().getVideoQavsdkControl().getIsInEnterRoom()) {
                        if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().getRoom() == null) {
                            resetData();
                            mYIMVideoELem = yimVideoElem;
                            startCalling(mYIMVideoELem);
                        } else {
                            LogUtils.e(TAG, "isRoomming---------- drop message");
                        }
                    } else {
                        LogUtils.e(TAG, "isEnterRoomming---------- drop message");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "isEnterRoomming---------- Exception");
                }
            } else if (VIDEO_CANCEL.equals(message.type)) {
                YIMCancelELem yimCancelELem = JSON.parseObject(msg, YIMCancelELem.class);
                AVRoom room = FamilyDoctorApplication.getApp().getVideoQavsdkControl().getRoom();
                // With a room and current state present, the call is cancelled when either the
                // sender is the partner or the room ID matches. It is ignored only when both
                // differ.
                if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().getRoom() != null && mRoomParams != null) {
                    if (!yimCancelELem.data.identifier.equals(mRoomParams.identifier)
                            && !yimCancelELem.data.roomID.equals(room.getRoomId())) {
                        LogUtils.e(TAG, "is not right  no need cancel");
                    } else {
                        AVManager.getInstance().cancelVideo();
                    }
                } else {
                    LogUtils.e(TAG, "Room==null  no need cancel");
                }
            } else if (VIDEO_ANSWER.equals(message.type)) {
                YIMAnswerElem yimAnswerElem = JSON.parseObject(msg, YIMAnswerElem.class);
                // Room entry starts only if the partner reports being in the room and the answer
                // echoes the last ask's timestamp and comes from the partner. The timestamp check
                // rejects answers to older asks.
                if ("1".equals(yimAnswerElem.data.isInRoom)) {
                    if (mYIMEnterRoomELem != null && mRoomParams != null && mYIMAskElem != null
                            && mYIMAskElem.data.timestamp.equals(yimAnswerElem.data.timestamp)
                            && mRoomParams.identifier.equals(yimAnswerElem.data.identifier)) {
                        startCreateRoom(mRoomParams);
                    } else {
                        LogUtils.d(TAG, "----------- wrong identifier or timestamp  me="
                                + mInitParameters.identifier + " partner:=" + yimAnswerElem.data.identifier);
                    }
                } else {
                    LogUtils.d(TAG, "----------- is out room");
                }
            } else if (VIDEO_ASK.equals(message.type)) {
                YIMAskElem yimAskElem = JSON.parseObject(msg, YIMAskElem.class);
                // An ask is answered only on the side that holds a video element and a room, and
                // only when the asker is the current partner.
                if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().getRoom() != null && mYIMVideoELem != null &&
                        mRoomParams != null && mRoomParams.identifier.equals(yimAskElem.data.identifier)) {
                    sendAnswerMessage(yimAskElem);
                } else {
                    LogUtils.e(TAG, " answer ------ wrong");
                }
            } else if (VIDEO_ENTER_ROOM.equals(message.type)) {
                YIMEnterRoomElem yimEnterRoomElem = JSON.parseObject(msg, YIMEnterRoomElem.class);
                // enter_room is refused only while both entering and in a room. Otherwise
                // sendAskMessage resets state for the new partner.
                if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().getIsInEnterRoom() &&
                        FamilyDoctorApplication.getApp().getVideoQavsdkControl().getRoom() != null) {
                    LogUtils.e(TAG, "VIDEO_ENTER_ROOM-------wrong");
                } else {
                    sendAskMessage(yimEnterRoomElem);
                }
            } else if (INQUERY_REFERRAL.equals(message.type)) {
                LogUtils.d("------inquery status");

                try {
                    // The inquiry ID is read from the nested data object. A missing data object
                    // throws, and that case is caught and logged.
                    JSONObject jsonObject = new JSONObject(msg);
                    String inquery_id = jsonObject.getJSONObject("data").optString("inquery_id");
                    if (!TextUtils.isEmpty(inquery_id)) {
                        LogUtils.videoLog("IM inquery success inquery_id =" + inquery_id);
                        AVManager.getInstance().updateInquery(inquery_id);
                    } else {
                        LogUtils.videoLog("inquery_id =null");
                    }
                } catch (Exception e) {
                    LogUtils.videoLog("inquery_id =exception");
                }
            } else if (VIDEO_RECEIVER.equals(message.type)) {
                // Any video_receiver message triggers AVManager.receiverVideo, without checking
                // who sent it.
                YIMReceiverElem elem = JSON.parseObject(msg, YIMReceiverElem.class);
                AVManager.getInstance().receiverVideo();
            }
        }
        return true;
    }

    /**
     * Clears the per-call state but keeps mInitParameters, because this user's login outlives
     * individual calls.
     */
    private void resetData() {
        mRoomParams = null;
        mYIMAskElem = null;
        mYIMEnterRoomELem = null;
        mYIMVideoELem = null;
    }


    /**
     * One instance per sent message. On each error it resends the same message on the same
     * conversation while mCurrentCount stays below MAX_RETRY. The count goes 1, then 2 (each
     * resent), then 3 (stopped), so there are at most three sends.
     */
    private class TIMMessageCallBack implements TIMValueCallBack<TIMMessage> {
        private TIMConversation mConversation;
        private TIMMessage mMessage;
        private int mCurrentCount = 0;
        private static final int MAX_RETRY = 3;

        public TIMMessageCallBack(TIMConversation conversation, TIMMessage message) {
            mConversation = conversation;
            mMessage = message;
        }

        @Override
        public void onError(int code, String desc) {//发送消息失败
            //错误码code和错误描述desc，可用于定位请求失败原因
            LogUtils.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
            // The failed payload is logged only when its first element is custom, and decoding
            // errors are ignored.
            if (mMessage != null && TIMElemType.Custom.equals(mMessage.getElement(0).getType())) {
                try {
                    TIMCustomElem e = (TIMCustomElem) mMessage.getElement(0);
                    String msg = new String(e.getData(), CHARSET);
                    LogUtils.videoLog("send message failed. code: " + code + " errmsg: " + desc + msg);
                } catch (Exception e) {
                }
            }
            mCurrentCount++;
            if (mCurrentCount < MAX_RETRY) {
                mConversation.sendMessage(mMessage, this);
            }
        }

        @Override
        public void onSuccess(TIMMessage msg) {//发送消息成功
            // Resets the retry count after a successful send.
            mCurrentCount = 0;
            LogUtils.e(TAG, "SendMsg ok");
            if (mMessage != null && TIMElemType.Custom.equals(mMessage.getElement(0).getType())) {
                try {
                    TIMCustomElem e = (TIMCustomElem) mMessage.getElement(0);
                    String msgTxt = new String(e.getData(), CHARSET);
                    LogUtils.videoLog("send message success: " + msgTxt);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the call screen after a successful room entry. FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from the application context rather than an activity.
     */
    private void deliveryTIMMessage() {
        Intent intent = new Intent(FamilyDoctorApplication.getApp(), EvrinixInquiryAVActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AVManager.getInstance().sendAVStatis("start", mRoomParams.roomID, mRoomParams.videoID);
        // This is the caller side when the stored video element's toIdentifier is the current
        // partner. On the enter_room side, resetData left mYIMVideoELem null, so that side gets
        // av_receiver and the receiving ring.
        if (mYIMVideoELem != null && mYIMVideoELem.data.toIdentifier.equals(mRoomParams.identifier)) {
            intent.putExtra("av_call", "av_call");
            AVManager.getInstance().startMuiscCalling();
        } else {
            intent.putExtra("av_receiver", "av_receiver");
            AVManager.getInstance().startMuiscReciving();
        }
        intent.putExtra("selfIdentifier", mInitParameters.identifier);
        intent.putExtra("receiverIdentifier", mRoomParams.identifier);
        // The room ID is passed under the inquery_id extra.
        intent.putExtra("inquery_id", mRoomParams.roomID);
        intent.putExtra("videoID", mRoomParams.videoID);
        FamilyDoctorApplication.getApp().startActivity(intent);

    }

    /**
     * Runs on the main looper, so context starts and timeout toasts happen on the UI thread
     * whichever thread posted them.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAX_TIMEOUT:
                    initTencentSDK();
                    break;
                case MSG_INIT_CONTEXT:
                    startContext(mInitParameters);
                    break;
                case MSG_CREATEROOM_TIMEOUT:
                    // The toast is shown only when the video control exists.
                    if (FamilyDoctorApplication.getApp().getVideoQavsdkControl() != null) {
                        Log.e("YiAvMainActivity", "handler error");
                        Toast.makeText(FamilyDoctorApplication.getApp(), "网络无连接，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Registers with the application context, matching the unregister call made in onDestroy.
     */
    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_START_CONTEXT_COMPLETE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_CLOSE_CONTEXT_COMPLETE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_CLOSE_ROOM_COMPLETE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        FamilyDoctorApplication.getApp().registerReceiver(mBroadCastReceiver, intentFilter);
    }
}
