/*
 * Keeps the state of one audio/video call: the AVContext made after IM login, at most one AVRoom,
 * the camera, and two placeholder views (remote and local) placed under the call screen. Most
 * requests check their preconditions on the caller's thread, set an in-progress flag and post the
 * real work to a main-thread Handler. That work clears the flag and sends the result broadcast, so
 * a repeat request made before the broadcast is refused as busy. The expected order is
 * startContext, then enterRoom, with onCreate/onResume/onPause/onDestroy following the call
 * screen's lifecycle. exitRoom and stopContext undo enterRoom and startContext, and updateViews
 * turns the shared flags into view visibility.
 */
package com.evrinix.familydoctor.yizhenvideo.control;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.tencent.AVConstants;
import com.evrinix.familydoctor.tencent.bean.TencentInitParameters;
import com.evrinix.familydoctor.utils.log.LogUtils;
import com.evrinix.familydoctor.yizhenvideo.MemberInfo;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoom;
import com.tencent.av.sdk.AVVideoCtrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频业务控制类: IM login and AV context, the call's room, camera and video views. Results come back as
 * broadcasts "com.evrinix.familydoctor.ACTION_*" (int av_error_result, 0 = ok), posted on the main thread.
 */
public class YiQavsdkControl {
    private static final String TAG = "YiQavsdkControl";
    /**
     * Prefix for every broadcast action: "ACTION_ROOM_CREATE_COMPLETE" becomes
     * "com.evrinix.familydoctor.ACTION_ROOM_CREATE_COMPLETE".
     */
    private static final String ACTION = "com.evrinix.familydoctor.";
    /**
     * Result codes sent in av_error_result and returned: FAILED for a missing context, room or
     * camera permission; BUSY for a request already running or already done.
     */
    private static final int AV_ERR_FAILED = 1;
    private static final int AV_ERR_BUSY = 2;

    private final Context mContext;
    /**
     * Every posted Runnable runs on the main thread in the order it was posted, so broadcasts from
     * one caller keep their order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because these are written inside posted Runnables and read on whichever thread
     * calls the public methods.
     */
    private volatile AVContext mAVContext;
    private volatile AVRoom mRoom;
    /**
     * In-progress flags: each is set before its work is posted and cleared when the work runs.
     */
    private volatile boolean mIsInStartContext, mIsInStopContext, mIsInEnterRoom, mIsInCloseRoom;
    private boolean mIsInOnOffCamera, mIsInSwitchCamera;
    private boolean mLocalHasVideo, mIsPaused, mCalling;
    private int mNetType;
    /**
     * mRemoteId being non-null is what makes the remote view visible; both ids are also set as
     * view tags.
     */
    private String mSelfId, mRemoteId;
    /**
     * The views exist only between onCreate and onDestroy; a null mVideoLayer makes updateViews do
     * nothing.
     */
    private ViewGroup mRootView;
    private FrameLayout mVideoLayer;
    private View mLocalView, mRemoteView;

    public YiQavsdkControl(Context context) {
        // Keeping the application context means this object does not hold on to an Activity; the
        // original context is used only when there is no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private Intent action(String name, int result) {
        Intent intent = new Intent(ACTION + name);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("av_error_result", result);
        return intent;
    }

    /**
     * Defers even an immediate refusal, so the caller returns before its receiver sees the result.
     */
    private void post(final Intent intent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.sendBroadcast(intent);
            }
        });
    }

    /** IM login and AV context for the ticket's identifier; 0 = started, ACTION_START_CONTEXT_COMPLETE follows. */
    public int startContext(final TencentInitParameters params) {
        // Bad parameters return AVConstants.ERROR_NULL_POINTER at once and no broadcast is sent.
        if (params == null || TextUtils.isEmpty(params.identifier) || TextUtils.isEmpty(params.sign)) {
            return AVConstants.ERROR_NULL_POINTER;
        }
        // Called twice in a row, the first call returns 0 and the second returns AV_ERR_BUSY,
        // because the flag is set before the post.
        if (mAVContext != null || mIsInStartContext) {
            return AV_ERR_BUSY;
        }
        mIsInStartContext = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Login and context creation run on the main thread, and the completion broadcast
                // always carries 0.
                TIMManager.getInstance().login(params.identifier);
                mAVContext = new AVContext(params.identifier);
                mIsInStartContext = false;
                mContext.sendBroadcast(action("ACTION_START_CONTEXT_COMPLETE", 0));
            }
        });
        return 0;
    }

    public boolean hasAVContext() {
        return mAVContext != null;
    }

    public AVContext getAVContext() {
        return mAVContext;
    }

    /** Leaves the room, logs out of IM and drops the context; ACTION_CLOSE_CONTEXT_COMPLETE follows. */
    public void stopContext() {
        // Without a context nothing happens and no broadcast is sent.
        if (mAVContext == null) {
            return;
        }
        mIsInStopContext = true;
        // The room is left first, while mAVContext is still set, because exitRoom needs the
        // context.
        exitRoom();
        TIMManager.getInstance().logout();
        mAVContext = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsInStopContext = false;
                mContext.sendBroadcast(action("ACTION_CLOSE_CONTEXT_COMPLETE", 0));
            }
        });
    }

    /** Enters room relationId; ACTION_ROOM_CREATE_COMPLETE follows. */
    public void enterRoom(final int relationId, String videoID) {
        // The refusal code tells the causes apart: no context gives AV_ERR_FAILED; a room already
        // present or an entry in progress gives AV_ERR_BUSY.
        if (mAVContext == null || mRoom != null || mIsInEnterRoom) {
            LogUtils.e(TAG, "enterRoom refused, in room or entering or no context");
            post(action("ACTION_ROOM_CREATE_COMPLETE", mAVContext == null ? AV_ERR_FAILED : AV_ERR_BUSY));
            return;
        }
        mIsInEnterRoom = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The context is read again here because stopContext may have cleared it between
                // the post and this run; the entry then fails with AV_ERR_FAILED.
                AVContext context = mAVContext;
                // The room id is relationId as text, e.g. 1024 becomes "1024".
                mRoom = context == null ? null : context.enterRoom(String.valueOf(relationId), mRoomDelegate);
                mIsInEnterRoom = false;
                if (mRoom != null) {
                    ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
                }
                mContext.sendBroadcast(action("ACTION_ROOM_CREATE_COMPLETE", mRoom != null ? 0 : AV_ERR_FAILED));
            }
        });
    }

    /**
     * SDK room callback. When the tracked remote member leaves, its video is cleared and
     * ACTION_VIDEO_CLOSE names it. Every update then also sends ACTION_MEMBER_CHANGE.
     */
    private final AVRoom.Delegate mRoomDelegate = new AVRoom.Delegate() {
        @Override
        public void onEndpointsUpdateInfo(String identifier, boolean entered) {
            if (!entered && identifier.equals(mRemoteId)) {
                setRemoteHasVideo(false, identifier, 1);
                Intent intent = action("ACTION_VIDEO_CLOSE", 0);
                intent.putExtra("identifier", identifier);
                mContext.sendBroadcast(intent);
            }
            mContext.sendBroadcast(action("ACTION_MEMBER_CHANGE", 0));
        }
    };

    /** 0 when the room was left, else not in a room; ACTION_CLOSE_ROOM_COMPLETE follows a leave. */
    public int exitRoom() {
        // Without a context or without a room nothing is changed and AV_ERR_FAILED is returned;
        // otherwise the return is what AVContext.exitRoom reports.
        if (mAVContext == null || mRoom == null) {
            return AV_ERR_FAILED;
        }
        mIsInCloseRoom = true;
        int code = mAVContext.exitRoom();
        // Room, video flags, views and loudspeaker are reset before the completion broadcast, so
        // receivers see the call already torn down.
        mRoom = null;
        mLocalHasVideo = false;
        mRemoteId = null;
        updateViews();
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsInCloseRoom = false;
                mContext.sendBroadcast(action("ACTION_CLOSE_ROOM_COMPLETE", 0));
            }
        });
        return code;
    }

    public AVRoom getRoom() {
        return mRoom;
    }

    public boolean getIsInEnterRoom() {
        return mIsInEnterRoom;
    }

    /**
     * Lets callers set the in-progress flags directly: for example, true here makes enterRoom
     * refuse with AV_ERR_BUSY, and false lets it run again.
     */
    public void setCreateRoomStatus(boolean status) {
        mIsInEnterRoom = status;
    }

    public void setCloseRoomStatus(boolean status) {
        mIsInCloseRoom = status;
    }

    public void setIsInStopContext(boolean status) {
        mIsInStopContext = status;
    }

    /**
     * True makes toggleEnableCamera return AV_ERR_BUSY, and true on setIsInSwitchCamera does the
     * same for toggleSwitchCamera.
     */
    public void setIsInOnOffCamera(boolean status) {
        mIsInOnOffCamera = status;
    }

    public void setIsInSwitchCamera(boolean status) {
        mIsInSwitchCamera = status;
    }

    /** Puts the video views (remote full screen, local small at the top right) under the call screen's content. */
    public void onCreate(FamilyDoctorApplication app, View root) {
        // root must be a ViewGroup; any other View makes this cast throw.
        mRootView = (ViewGroup) root;
        float density = app.getResources().getDisplayMetrics().density;
        mVideoLayer = new FrameLayout(app);
        mRemoteView = new View(app);
        mRemoteView.setBackgroundColor(Color.BLACK);
        mVideoLayer.addView(mRemoteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLocalView = new View(app);
        mLocalView.setBackgroundColor(Color.DKGRAY);
        // Local preview is 90x120 dp: at density 2.0 that is 180x240 px.
        mVideoLayer.addView(mLocalView, new FrameLayout.LayoutParams((int) (90 * density), (int) (120 * density),
                Gravity.TOP | Gravity.RIGHT));
        // Index 0 puts the video layer behind the existing children, so the call controls stay on
        // top.
        mRootView.addView(mVideoLayer, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIsPaused = false;
        updateViews();
        post(action("ACTION_SURFACE_CREATED", 0));
    }

    public void onResume() {
        // onResume and onPause only flip mIsPaused; while paused the local preview is hidden.
        mIsPaused = false;
        updateViews();
    }

    public void onPause() {
        mIsPaused = true;
        updateViews();
    }

    /** Removes the video views and closes the camera. */
    public void onDestroy() {
        if (mRootView != null) {
            mRootView.removeView(mVideoLayer);
        }
        // With the views cleared, later updateViews calls return at once.
        mRootView = null;
        mVideoLayer = null;
        if (mAVContext != null) {
            // The camera is switched off on whichever camera is current.
            mAVContext.getVideoCtrl().enableCamera(mAVContext.getVideoCtrl().getCamera(), false);
        }
        mLocalHasVideo = false;
        mRemoteId = null;
        mIsInOnOffCamera = false;
        mIsInSwitchCamera = false;
    }

    private void updateViews() {
        if (mVideoLayer == null) {
            return;
        }
        mLocalView.setTag(mSelfId);
        // The local view needs all three: local video reported, camera on and screen not paused.
        mLocalView.setVisibility(mLocalHasVideo && getIsEnableCamera() && !mIsPaused ? View.VISIBLE : View.GONE);
        mRemoteView.setTag(mRemoteId);
        mRemoteView.setVisibility(mRemoteId != null ? View.VISIBLE : View.GONE);
    }

    public void setNetType(int netType) {
        mNetType = netType;
    }

    public void setCalling(boolean calling) {
        mCalling = calling;
    }

    public void setSelfId(String selfId) {
        mSelfId = selfId;
    }

    public boolean getIsEnableCamera() {
        // Read once into a local, so a concurrent stopContext cannot clear it between the null
        // check and the call.
        AVContext context = mAVContext;
        return context != null && context.getVideoCtrl().isCameraEnabled();
    }

    /** Turns the camera on/off; 0 = requested, ACTION_ENABLE_CAMERA_COMPLETE follows (nonzero without permission). */
    public int toggleEnableCamera() {
        if (mAVContext == null) {
            return AV_ERR_FAILED;
        }
        if (mIsInOnOffCamera) {
            return AV_ERR_BUSY;
        }
        mIsInOnOffCamera = true;
        // The direction is fixed when the call is made, not when the posted work runs.
        final boolean enable = !getIsEnableCamera();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The CAMERA permission is checked only when switching on; switching off is always
                // allowed. Example: camera off and permission denied gives result AV_ERR_FAILED
                // with isEnable false.
                boolean allowed = !enable || mContext.checkPermission(Manifest.permission.CAMERA, Process.myPid(),
                        Process.myUid()) == PackageManager.PERMISSION_GRANTED;
                AVContext context = mAVContext;
                if (allowed && context != null) {
                    context.getVideoCtrl().enableCamera(context.getVideoCtrl().getCamera(), enable);
                    updateViews();
                }
                mIsInOnOffCamera = false;
                Intent intent = action("ACTION_ENABLE_CAMERA_COMPLETE", allowed ? 0 : AV_ERR_FAILED);
                // isEnable reports the camera state after the attempt, not the state that was
                // asked for.
                intent.putExtra("isEnable", getIsEnableCamera());
                mContext.sendBroadcast(intent);
            }
        });
        return 0;
    }

    public boolean getIsFrontCamera() {
        AVContext context = mAVContext;
        // With no context the answer is true, so the camera counts as front.
        return context == null || context.getVideoCtrl().getCamera() == AVVideoCtrl.FRONT_CAMERA;
    }

    /** Front/back camera, only while the camera is on; 0 = requested, ACTION_SWITCH_CAMERA_COMPLETE follows. */
    public int toggleSwitchCamera() {
        if (!getIsEnableCamera()) {
            return AV_ERR_FAILED;
        }
        if (mIsInSwitchCamera) {
            return AV_ERR_BUSY;
        }
        mIsInSwitchCamera = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AVContext context = mAVContext;
                // The target is chosen when the work runs: front goes to back, anything else goes
                // to front. The SDK's return code becomes the broadcast result.
                int code = context == null ? AV_ERR_FAILED : context.getVideoCtrl().switchCamera(getIsFrontCamera()
                        ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA);
                mIsInSwitchCamera = false;
                Intent intent = action("ACTION_SWITCH_CAMERA_COMPLETE", code);
                intent.putExtra("isFront", getIsFrontCamera());
                mContext.sendBroadcast(intent);
            }
        });
        return 0;
    }

    /** The other members of the room, each with camera video. */
    public List<MemberInfo> getMemberList() {
        // Always returns a list, empty when there is no room.
        List<MemberInfo> list = new ArrayList<MemberInfo>();
        AVRoom room = mRoom;
        if (room != null) {
            for (String id : room.getMembers()) {
                // Leaves out this client's own identifier. hasScreenVideo is left false on every
                // entry.
                if (!id.equals(mAVContext.getIdentifier())) {
                    MemberInfo info = new MemberInfo();
                    info.identifier = id;
                    list.add(info);
                }
            }
        }
        return list;
    }

    /** Asks for a member's video; ACTION_VIDEO_SHOW follows when the member is in the room. */
    public void remoteVideo(String identifier, int srcType) {
        AVRoom room = mRoom;
        // A member not in the room is only logged and no broadcast is sent. This method does not
        // change mRemoteId; setRemoteHasVideo does that.
        if (room == null || !room.getMembers().contains(identifier)) {
            LogUtils.e(TAG, "remoteVideo: " + identifier + " is not in the room");
            return;
        }
        Intent intent = action("ACTION_VIDEO_SHOW", 0);
        intent.putExtra("identifier", identifier);
        intent.putExtra("videoSrcType", srcType);
        post(intent);
    }

    public void setLocalHasVideo(boolean hasVideo, String selfId) {
        mLocalHasVideo = hasVideo;
        mSelfId = selfId;
        updateViews();
    }

    public void setRemoteHasVideo(boolean hasVideo, String identifier, int srcType) {
        // Showing a member replaces any earlier remote. Hiding clears only when the identifier
        // matches the current one, so a close for another member leaves the view as it is.
        if (hasVideo) {
            mRemoteId = identifier;
        } else if (identifier != null && identifier.equals(mRemoteId)) {
            mRemoteId = null;
        }
        updateViews();
    }

    /** Whether the sound comes out of the loudspeaker. */
    public boolean getHandfreeChecked() {
        // Read from AudioManager each time, so it reflects enterRoom turning the loudspeaker on,
        // exitRoom turning it off, and changes made elsewhere.
        return ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }
}
