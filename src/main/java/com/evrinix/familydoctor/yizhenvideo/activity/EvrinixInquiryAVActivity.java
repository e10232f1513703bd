/*
 * Runs one side of a two-party video consultation, either as the caller waiting for a doctor or as
 * the receiver of an incoming call, with the role chosen from the start intent's extras. onCreate
 * reads the role, registers broadcast receivers, shows the matching bottom bar and starts audio
 * through the control object held by the application. AV events then arrive as broadcasts that
 * enable the local camera, request the remote member's video and switch the screen to the in-call
 * bar. One Handler drives both the 30-second busy notice and the one-second elapsed-time ticker.
 * onDestroy unregisters the receivers, leaves the room through AVManager and opens the home
 * screen.
 */
package com.evrinix.familydoctor.yizhenvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.CaseAndPrescriptionActivity;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.tencent.VideoOrientationEventListener;
import com.evrinix.familydoctor.utils.DateTimeUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;
import com.evrinix.familydoctor.yizhenvideo.MemberInfo;
import com.evrinix.familydoctor.yizhenvideo.Util;
import com.evrinix.familydoctor.yizhenvideo.control.YiQavsdkControl;

import java.util.List;

/**
 * Main Video Activity
 */
public class EvrinixInquiryAVActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EvrinixInquiryAVActivity";

    /**
     * Obtained from the application object in onCreate, so every call here drives the control
     * instance the application holds rather than one owned by this activity.
     */
    private YiQavsdkControl mYiQavsdkControl; //业务层控制类
    private Context ctx;                //上下文对象

    /**
     * Holds the result of the last toggleSwitchCamera call or of the switch-complete broadcast;
     * zero means success.
     */
    private int mSwitchCameraErrorCode = 0;   //切换摄像头的错误码
    /**
     * Acquired in onResume and released in onPause, so the bright-screen lock is held only while
     * the activity is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock; //前台时保持屏幕常亮
    /**
     * Set in onPause and cleared in onResume; openLocalCamera ignores a successful camera-enable
     * event while this is true.
     */
    private boolean mIsPaused = false;  //标记是否处于后台状态

    private String mSelfIdentifer = ""; //自己的id
    /**
     * Compared with MemberInfo.identifier to find the remote party in the member list.
     */
    private String mReceiverIdentifier = "";  //接收方的id
    private String mRoomId;
    private String mVideoID;
    /**
     * True when the start intent carries "av_call" and not "av_receiver".
     */
    private boolean isCalling = false;  //标记当前用户是否是呼叫方
    /**
     * Guards remoteVideo so repeated member-change or answer events request the remote stream only
     * once.
     */
    private boolean isVideoing = false; //标记当前视频是否进行中
    /**
     * Set only after a successful camera-enable broadcast; toggleCamera does nothing while it is
     * true, so a later event cannot toggle an open camera off.
     */
    private boolean isLocalVideo = false; //标记自己的摄像头是否开启成功

    /* 界面控件 */
    private View mBottomBarCall;    //呼叫方状态时，底部栏
    private View mBottomBarReceive; //接收方状态时，底部栏
    private View mBottomBarVideo;   //视频状态时，底部栏
    private TextView mAVTimeCount;
    private TextView mAVtips;  //提示文本控件
    /**
     * Zero means the call timer has not started; bottomChange starts it on the first transition to
     * the in-call state.
     */
    private Long mStartTime = 0L;    //计时开始时间
    private OrientationEventListener mOrientationEventListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "WL_DEBUG onCreate start");
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; it is not
        // acquired until onResume.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "EvrinixInquiryAVActivity");
        mTintManager.setTintColor(ResUtil.getColor(R.color.transparent));
        ctx = this;
        setContentView(R.layout.activity_evrinix_inquiry);
        mYiQavsdkControl = ((FamilyDoctorApplication) getApplication()).getVideoQavsdkControl();
        // finish() here does not stop onCreate, so the remaining steps still run with whatever
        // identifiers were read.
        initStatus();//初始化数据，区分呼叫方和接收方

        initBroadCast();     //注册广播
        initView();          //初始化界面
        // Must run after initView, whose views it shows and hides, and after initStatus, which
        // sets isCalling.
        initData();

        initVideo();  //启动音频服务
        setCancelListener();
        initConnectivity();
        LogUtils.e(TAG, "DIALOG_INIT");
        int netType = Util.getNetWorkType(ctx);
        Log.e(TAG, "WL_DEBUG connectionReceiver onCreate = " + netType);
        // A type of 0 is skipped here, although initConnectivity has already passed the current
        // type through unconditionally.
        if (netType != 0) {
            mYiQavsdkControl.setNetType(Util.getNetWorkType(ctx));
        }
        // Without an AV context the activity closes; otherwise the control layer is given the root
        // content view to attach its video surfaces.
        if (mYiQavsdkControl.getAVContext() != null) {
            mYiQavsdkControl.onCreate((FamilyDoctorApplication) getApplication(), findViewById(android.R.id.content));  //初始化业务层
            findViewById(R.id.qav_bottombar_camera).setVisibility(View.VISIBLE);
            updateHandfreeButton();
        } else {
            finish();
        }
        // Only the caller announces room entry, and by this point the broadcast receivers and the
        // cancel listener are already registered, so a reply reaches them.
        if (isCalling) {
            AVManager.getInstance().sendEnterRoomMessage();
        }
    }

    /**
     * Pushes the current network type once, then again on every connectivity broadcast until
     * onDestroy unregisters the receiver.
     */
    private void initConnectivity() {
        int netType = Util.getNetWorkType(getApplicationContext());
        Log.e(TAG, "WL_DEBUG  getNetWorkType = " + netType);
        mYiQavsdkControl.setNetType(netType);
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, netIntentFilter);
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int netType = Util.getNetWorkType(ctx);
            Log.e(TAG, "WL_DEBUG connectionReceiver getNetWorkType = " + netType);
            mYiQavsdkControl.setNetType(netType);
        }
    };

    private void initStatus() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle, or one without either role key, closes the activity and leaves
        // isCalling false.
        if (bundle == null || (!bundle.containsKey("av_receiver") && !bundle.containsKey("av_call"))) {
            LogUtils.e(TAG, "init data wrong");
            finish();
        } else {
            mSelfIdentifer = bundle.getString("selfIdentifier");
            mReceiverIdentifier = bundle.getString("receiverIdentifier");
            mRoomId = bundle.getString("inquery_id");
            mVideoID = bundle.getString("videoID");
            // If both keys are present, "av_receiver" wins and the user is treated as the
            // receiver.
            if (bundle.containsKey("av_receiver")) {
                isCalling = false;
            } else {
                isCalling = true;
            }
        }
    }

    private void initData() {
        // The caller sees the hang-up bar with a waiting tip and starts the busy timer; the
        // receiver sees the answer/decline bar and no timer.
        if (isCalling) {
            mYiQavsdkControl.setCalling(isCalling);
            mBottomBarCall.setVisibility(View.VISIBLE);
            mBottomBarVideo.setVisibility(View.GONE);
            mBottomBarReceive.setVisibility(View.GONE);//呼叫方STARTED状态--挂断
            mAVtips.setText("正在等待医生接诊,请稍后……");
            start();
        } else {
            mYiQavsdkControl.setCalling(isCalling);
            mBottomBarCall.setVisibility(View.GONE);
            mBottomBarVideo.setVisibility(View.GONE);
            mBottomBarReceive.setVisibility(View.VISIBLE);//接收方STARTED状态 接听/挂断
            mAVtips.setText("1诊医生请求与您视频问诊……");
        }
    }

    private void cancelView() {
        finish();
    }

    private void setCancelListener() {
        // Both callbacks touch the activity, so each is posted to the UI thread; the listener is
        // cleared in onDestroy.
        AVManager.getInstance().setmCancelListener(new AVManager.CancelVideo() {
            @Override
            public void cancelVideo() {
                EvrinixInquiryAVActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelView();
                    }
                });
            }

            @Override
            public void receiverVideo() {
                EvrinixInquiryAVActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRemoteVideo();
                    }
                });
            }
        });
    }

    /**
     * The constant is used both as the message code and as the delay, so the busy notice fires
     * 30000 ms after the call starts unless bottomChange or hangup removes it first.
     */
    private void start() {
        mHandler.sendEmptyMessageDelayed(VIDEO_RECIVING_DELAY, VIDEO_RECIVING_DELAY);
    }

    /**
     * 启动音频服务，sdk未初始化时关闭页面
     */
    private void initVideo() {
        // Closes the page and returns before touching audio when the control or its AV context is
        // missing.
        if (mYiQavsdkControl == null || !mYiQavsdkControl.hasAVContext()) {
            LogUtils.e(TAG, "init tencent first");
            finish();
            return;
        }
        if (mYiQavsdkControl.getAVContext().getAudioCtrl() != null) {
            mYiQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
        }
    }

    /**
     * Registers for the app's own AV action strings; the receiver stays registered until
     * onDestroy.
     */
    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_SURFACE_CREATED");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_VIDEO_SHOW");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_VIDEO_CLOSE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_ENABLE_CAMERA_COMPLETE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_ENABLE_EXTERNAL_CAPTURE_COMPLETE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_SWITCH_CAMERA_COMPLETE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_MEMBER_CHANGE");
        intentFilter.addAction("com.evrinix.familydoctor.ACTION_OUTPUT_MODE_CHANGE");
        registerReceiver(mBroadCastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "WL_DEBUG onReceive action = " + action);
            switch (action) {
                case "com.evrinix.familydoctor.ACTION_ENABLE_CAMERA_COMPLETE": {
                    openLocalCamera(intent);
                    break;
                }
                // The caller enables the camera as soon as the surface exists; the receiver waits
                // until Answer is tapped.
                case "com.evrinix.familydoctor.ACTION_SURFACE_CREATED": {
                    if (isCalling) {
                        toggleCamera();
                    }
                    break;
                }
                case "com.evrinix.familydoctor.ACTION_MEMBER_CHANGE": {
                    LogUtils.e(TAG, "ACTION_MEMBER_CHANGE");
                    // The caller looks for remote video on any member change, the receiver only
                    // after accepting; isVideoing keeps a double match from requesting twice.
                    if (isCalling) {
                        initRemoteVideo();
                    }
                    if (isAccept) {
                        initRemoteVideo();
                    }
                    break;
                }
                case "com.evrinix.familydoctor.ACTION_VIDEO_CLOSE": {
                    LogUtils.d(TAG, "ACTION_VIDEO_CLOSE");
                    break;
                }
                case "com.evrinix.familydoctor.ACTION_VIDEO_SHOW": {
                    LogUtils.d(TAG, "ACTION_VIDEO_SHOW");
                    String identifier = intent.getStringExtra("identifier");
                    int videoSrcType = intent.getIntExtra("videoSrcType", 0);
                    String mRecvIdentifier = identifier;
                    // Makes sure the local camera is on whenever a remote video appears, for
                    // example when the other side opened video first.
                    if (!isLocalVideo) {
                        toggleCamera();
                    }
                    // Only a non-empty identifier with a non-zero source type unmutes the mic,
                    // stops the ringing music and hands the remote stream to the control.
                    if (!TextUtils.isEmpty(mRecvIdentifier) && videoSrcType != 0) {
                        mYiQavsdkControl.getAVContext().getAudioCtrl().enableMic(true);
                        AVManager.getInstance().stopMuisc();
                        mYiQavsdkControl.setRemoteHasVideo(true, mRecvIdentifier, videoSrcType);
                    }
                    break;
                }
                case "com.evrinix.familydoctor.ACTION_SWITCH_CAMERA_COMPLETE": {
                    mSwitchCameraErrorCode = intent.getIntExtra("av_error_result", 0);
                    boolean isFront = intent.getBooleanExtra("isFront", false);
                    // The error code is kept and a toast is shown on failure; nothing else
                    // changes.
                    if (mSwitchCameraErrorCode != 0) {
                        ToastUtil.showMessage("切换摄像头出现了点小问题");
                    }
                    break;
                }
            }
        }
    };

    private void toggleCamera() {
        if (!isLocalVideo) {
            // toggleEnableCamera flips the control's enable state, and the outcome arrives later
            // through the ENABLE_CAMERA_COMPLETE broadcast.
            boolean isEnableCamera = mYiQavsdkControl.getIsEnableCamera();
            //修改enable状态
            mOnOffCameraErrorCode = mYiQavsdkControl.toggleEnableCamera();
            // A non-zero return means the request was not started, so the control's in-progress
            // flag is reset.
            if (mOnOffCameraErrorCode != 0) {
                LogUtils.d(TAG, "camare error");
                mYiQavsdkControl.setIsInOnOffCamera(false);
            }
        }
    }

    /**
     * Scans the member list for mReceiverIdentifier; a match moves the caller to the in-call bar
     * and, the first time only, asks the control for that member's video.
     */
    private void initRemoteVideo() {
        List<MemberInfo> memberInfoList = mYiQavsdkControl.getMemberList();
        if (memberInfoList != null && memberInfoList.size() > 0) {
            for (int i = 0; i < memberInfoList.size(); ++i) {
                MemberInfo info = memberInfoList.get(i);
                String remoteIdentifier = info.identifier;
                // A member sharing a screen gets source type 2, any other member gets 1.
                int videoSrcType = info.hasScreenVideo ? 2 : 1;
                if (remoteIdentifier.equals(mReceiverIdentifier)) {
                    if (isCalling) { //呼叫方接到对方请求
                        bottomChange();
                    }
                    mYiQavsdkControl.setCalling(isCalling);
                    if (!isVideoing) { //相同的请求，只响应一次
                        LogUtils.e(TAG, "initRemoteVideoinitRemoteVideo");
                        isVideoing = true;
                        mYiQavsdkControl.remoteVideo(remoteIdentifier, videoSrcType);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the remote party is absent, including for a null or empty member list, and
     * false as soon as it is found.
     */
    private boolean remoteMemberOutChange() {
        List<MemberInfo> memberInfoList = mYiQavsdkControl.getMemberList();
        if (memberInfoList != null && memberInfoList.size() > 0) {
            for (int i = 0; i < memberInfoList.size(); ++i) {
                MemberInfo info = memberInfoList.get(i);
                String remoteIdentifier = info.identifier;
                if (remoteIdentifier.equals(mReceiverIdentifier)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Result of the last camera enable attempt; onPause logs when it is non-zero.
     */
    private int mOnOffCameraErrorCode;

    private void openLocalCamera(Intent intent) {
        // The broadcast carries the SDK result code; a missing extra reads as 0 and is treated as
        // success.
        mOnOffCameraErrorCode = intent.getIntExtra("av_error_result", 0);
        boolean isEnable = intent.getBooleanExtra("isEnable", false);
        if (mOnOffCameraErrorCode == 0) {
            if (!mIsPaused) {
                mYiQavsdkControl.setSelfId(mSelfIdentifer);
                // With an empty self id the camera event is ignored, so isLocalVideo stays false
                // and a later event may toggle the camera again.
                if (!TextUtils.isEmpty(mSelfIdentifer)) {
                    isLocalVideo = true;
                    mYiQavsdkControl.setCalling(isCalling);
                    mYiQavsdkControl.setLocalHasVideo(isEnable, mSelfIdentifer);
                    // The receiver, or a caller whose remote video already started, moves to the
                    // in-call bar; a caller still waiting stays put until initRemoteVideo finds
                    // the doctor.
                    if (isVideoing || !isCalling) { //呼叫方 和 接收方 摄像头开启判断
                        if (!isVideoing) {
                            initRemoteVideo();//接收方，检查对方视频请求
                        }
                        bottomChange();
                    }
                }
            }
        } else {
            // On camera failure the receiver still moves to the in-call bar, so the call continues
            // with audio, and every user sees the permission dialog.
            if (!isCalling) {
                bottomChange();
            }
            PublicDialogUtils.getInstance().showOneButtonAlertDialog(ResUtil.getString(R.string.camera_title),
                    ResUtil.getString(R.string.camera_permission_content), this, ResUtil.getString(R.string.camera_permission_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PublicDialogUtils.getInstance().dismissDialog();
                        }
                    });
            LogUtils.d(TAG, "mOnOffCameraErrorCode =" + mOnOffCameraErrorCode);
        }
    }

    /**
     * Set when the receiver taps Answer and never cleared; it lets member changes trigger
     * initRemoteVideo on the receiver side.
     */
    private boolean isAccept = false;

    /**
     * 底部栏状态设置
     */
    private void bottomChange() {
        // Only the first call starts the ticker and sends the "calling" statistic; later calls
        // just refresh the bars.
        if (mStartTime == 0L) { //首次进入视频状态时开始计时
            mStartTime = System.currentTimeMillis();
            timeCount();
            AVManager.getInstance().sendAVStatis("calling", mRoomId, mVideoID);
        }
        AVManager.getInstance().stopMuisc();
        // Removes the pending busy message so it cannot replace the tip text after the call is
        // connected.
        mHandler.removeMessages(VIDEO_RECIVING_DELAY);
        mBottomBarReceive.setVisibility(View.GONE);
        mBottomBarCall.setVisibility(View.GONE);
        mBottomBarVideo.setVisibility(View.VISIBLE);
        mAVtips.setVisibility(View.GONE);
    }

    private void timeCount() {
        mHandler.sendEmptyMessageDelayed(VIDEO_COUNT_TIME, 1000);
    }

    /**
     * Created during construction on the main thread, so both messages run there; the ticker
     * reposts itself every second until onDestroy removes it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_COUNT_TIME: {
                    // The label shows DateTimeUtils.evaluateTime for the start time and now; for
                    // example a start 65000 ms ago is formatted from those two values.
                    mAVTimeCount.setText(DateTimeUtils.evaluateTime(mStartTime, System.currentTimeMillis()));
                    mAVTimeCount.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(VIDEO_COUNT_TIME, 1000);
                    break;
                }
                case VIDEO_RECIVING_DELAY: {
                    mAVtips.setText("医生正忙，您可以选择继续等待\n或者挂断后等待医生回电...");
                    AVManager.getInstance().startMuiscBusy();
                    break;
                }
            }
        }
    };

    /**
     * Message code for the ticker; its 1000 ms repeat interval is written separately as a literal.
     */
    private final static int VIDEO_COUNT_TIME = 1000;
    /**
     * Used both as the message code and as the 30000 ms busy delay.
     */
    private final static int VIDEO_RECIVING_DELAY = 30000;

    private void initView() {
        mAVTimeCount = (TextView) findViewById(R.id.av_count_time);
        mAVTimeCount.setVisibility(View.GONE); //计时器
        mBottomBarReceive = findViewById(R.id.qav_bottom_bar_receive); //接收状态底部栏
        findViewById(R.id.av_receive_hand_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining on the receive bar closes the activity; room exit happens in
                // onDestroy.
                MobclickAgent.onEvent(EvrinixInquiryAVActivity.this, "video_recall_yz_decline");
                hangup();
            }
        });

        findViewById(R.id.av_receive_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(EvrinixInquiryAVActivity.this, "video_recall_yz_accept");
                // Accepting marks the receiver as accepted, requests the camera and notifies the
                // other side through AVManager; the in-call bar appears only after the camera
                // result arrives.
                isAccept = true;
                toggleCamera();
                AVManager.getInstance().sendReceiverMessage();
            }
        });

        mBottomBarCall = findViewById(R.id.qav_bottom_bar_call);  //呼叫状态底部栏
        mBottomBarVideo = findViewById(R.id.qav_bottom_bar_video);  //视频状态底部栏
        mBottomBarVideo.setVisibility(View.GONE);  //视频状态底部栏
        mAVtips = (TextView) findViewById(R.id.av_call_tips);
        findViewById(R.id.av_video_case).setOnClickListener(this);
        findViewById(R.id.av_video_hand_up).setOnClickListener(this);
        findViewById(R.id.av_video_switch_camera).setOnClickListener(this);
        findViewById(R.id.av_call_hand_up).setOnClickListener(this);
    }

    /**
     * Stops music and the busy timer, then finishes; leaving the room, statistics and returning
     * home are left to onDestroy.
     */
    private void hangup() {
        AVManager.getInstance().stopMuisc();
        mHandler.removeMessages(VIDEO_RECIVING_DELAY);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        mWakeLock.acquire();
        mYiQavsdkControl.onResume();
        startOrientationListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
        mIsPaused = true;
        mYiQavsdkControl.onPause();
        // Only logs a failed camera permission; no dialog is shown here.
        if (mOnOffCameraErrorCode != 0) {
            LogUtils.e(TAG, "DIALOG_CHANGE_AUTHRITY_FAILED");
        }
        stopOrientationListener();
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: control, receivers, room exit, music, cancel listener, home screen,
        // statistics, then pending Handler messages so the ticker cannot update views afterwards.
        super.onDestroy();
        Log.e("memoryLeak", "memoryLeak avactivity onDestroy");
        mYiQavsdkControl.onDestroy();
        if (mBroadCastReceiver != null) {
            unregisterReceiver(mBroadCastReceiver);
        }
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        AVManager.getInstance().exitRoom();
        AVManager.getInstance().stopMuisc();
        AVManager.getInstance().sendMessage();
        AVManager.getInstance().setmCancelListener(null);
        // Runs on every destruction, including decline and a failed start, so the user always
        // lands on the home screen.
        startHome();
        AVManager.getInstance().sendAVStatis("close", mRoomId, mVideoID);
        mHandler.removeMessages(VIDEO_COUNT_TIME);
        mHandler.removeMessages(VIDEO_RECIVING_DELAY);
        Log.e("memoryLeak", "memoryLeak avactivity onDestroy end");
        Log.d(TAG, "WL_DEBUG onDestroy");
    }

    /**
     * Starts the home activity with a plain intent and no flags.
     */
    private void startHome() { //通话挂断，跳转首页
        Intent intent = new Intent(this, HomeSildMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.av_call_hand_up:
                MobclickAgent.onEvent(EvrinixInquiryAVActivity.this, "video_wait_yz_cancel");
                hangup();
                break;
            case R.id.av_video_switch_camera:
                MobclickAgent.onEvent(EvrinixInquiryAVActivity.this, "video_inquiry_yz_change_camera");
                switchCamera();
                break;
            case R.id.av_video_hand_up:
                MobclickAgent.onEvent(EvrinixInquiryAVActivity.this, "video_inquiry_yz_decline");
                hangup();
                break;
            // Opens the case and prescription screen for this room id while the call keeps running
            // in the background.
            case R.id.av_video_case:
                MobclickAgent.onEvent(EvrinixInquiryAVActivity.this, "video_inquiry_yz_case_history");
                intent = new Intent(EvrinixInquiryAVActivity.this, CaseAndPrescriptionActivity.class);
                intent.putExtra("inquery_id", mRoomId);
                startActivity(intent);
                break;
        }
    }

    /**
     * A non-zero result toasts and resets the in-switch flag; a successful switch is reported
     * later through the switch-complete broadcast.
     */
    private void switchCamera() {
        boolean isFrontCamera = mYiQavsdkControl.getIsFrontCamera();
        //修改usefront的值
        mSwitchCameraErrorCode = mYiQavsdkControl.toggleSwitchCamera();
        if (mSwitchCameraErrorCode != 0) {
            ToastUtil.showMessage("切换摄像头出现了小问题");
            mYiQavsdkControl.setIsInSwitchCamera(false);
        }
    }

    /**
     * The button label and selected state mirror the control's handfree flag; it is read once
     * after the control is initialised in onCreate.
     */
    private void updateHandfreeButton() {
        Button handfreeButton = (Button) findViewById(R.id.qav_bottombar_handfree);
        if (mYiQavsdkControl.getHandfreeChecked()) {
            handfreeButton.setSelected(true);
            handfreeButton.setText(R.string.audio_switch_to_speaker_mode_acc_txt);
        } else {
            handfreeButton.setSelected(false);
            handfreeButton.setText(R.string.audio_switch_to_headset_mode_acc_txt);
        }
    }

    /**
     * Creates the listener only once; start and stop do nothing until it exists.
     */
    void registerOrientationListener() {
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new VideoOrientationEventListener(super.getApplicationContext(), 2);
        }
    }

    /**
     * Called from onResume and paired with stopOrientationListener in onPause.
     */
    void startOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }

    }

    void stopOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }
}
