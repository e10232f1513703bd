/*
 * Reacts to boot-completed, user-present and package-restarted broadcasts by logging the action.
 * Then, for any action received, it checks on a background thread whether the video control has an
 * AV context, and asks AVManager to send the AV info request when there is none.
 */
package com.evrinix.familydoctor.tencent.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.utils.log.LogUtils;

/**
 * 广播监听 系统是否启动 活着屏幕解锁
 * 
 */

public class CoreBroadCastReceiver extends BroadcastReceiver
{
	private static final String TAG = "CoreBroadCastReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		LogUtils.e(TAG, "************------" + action);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action))
		{ // boot
			LogUtils.d(TAG, "system ACTION_BOOT_COMPLETED");
		}
		else if (Intent.ACTION_USER_PRESENT.equals(action))
		{ // screen on
			LogUtils.d(TAG, "ACTION_USER_PRESENT ");
		}
		else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action))
		{
			LogUtils.d(TAG, "ACTION_USER_PRESENT ");
		}
		// Runs after every action, including ones matched by none of the branches above, so any
		// broadcast delivered to this receiver can lead to the request.
		startService();
	}

	public void startService()
	{
		// A new thread is used so the context check and the request call run off the thread that
		// delivers onReceive.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (FamilyDoctorApplication.getApp().getVideoQavsdkControl().getAVContext() == null)
				{
					AVManager.getInstance().sendAVInfoRequest();
				}
			}
		}).start();
	}

}
