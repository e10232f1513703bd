/*
 * Wraps the application's video SDK control to start the AV context and to leave a room. It keeps
 * the status code returned by each call, where 0 is logged as success and any other value as a
 * failure. Starting is skipped when a context already exists or, on API 23 and up, when
 * read-external-storage permission is missing. Leaving is attempted only while a context exists.
 */
package com.evrinix.familydoctor.tencent.net;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.tencent.bean.TencentInitParameters;
import com.evrinix.familydoctor.utils.log.LogUtils;
import com.evrinix.familydoctor.yizhenvideo.control.YiQavsdkControl;

public class InitAVContext
{
	private static final String TAG = "InitAVContext";
	// AVContext相关变量
	private int mStartContextCode = 0;

	private int mEixtRoomCode = 0;

	private YiQavsdkControl getQavControl()
	{
		return FamilyDoctorApplication.getApp().getVideoQavsdkControl();
	}

	/**
	 * 启动Context，Context是音视频进程的“环境”类
	 */
	public void startAVContext(TencentInitParameters initParams)
	{
		// 权限检查
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (ContextCompat.checkSelfPermission(FamilyDoctorApplication.getApp(),
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				// Returns without logging, so a missing permission leaves no trace and no context.
				return;
			}
		}
		// Prevents a second start while a context exists.
		if (!getQavControl().hasAVContext())
		{
			// 启动AVContext,AVContext是音视频各模块信息的初始化类
			mStartContextCode = getQavControl().startContext(initParams);
			if (0 == mStartContextCode)
			{
				LogUtils.d(TAG, "init context success");
				LogUtils.videoLog("init context success");
			}
			else
			{
				LogUtils.d(TAG, "init context fail: code==" + mStartContextCode);
				LogUtils.videoLog("init context fail: code==" + mStartContextCode);
			}
		}
	}

	// 退出房间
	public void exitRoom()
	{
		if (getQavControl().hasAVContext())
		{
			// Code from the SDK's exitRoom; 0 means the room was left.
			mEixtRoomCode = getQavControl().exitRoom();
			if (0 == mEixtRoomCode)
			{
				LogUtils.d(TAG, "user exitRoom success");
			}
			else
			{
				LogUtils.d(TAG, "user exitRoom fail: code==" + mEixtRoomCode);
			}
		}
	}
}
