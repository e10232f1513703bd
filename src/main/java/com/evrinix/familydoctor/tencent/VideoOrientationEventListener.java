/*
 * Rounds each orientation reading to the nearest quarter turn and stores it in mRotation, skipping
 * readings the system reports as unknown.
 */
package com.evrinix.familydoctor.tencent;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 视频通话时监听设备方向，记下当前旋转角度（0/90/180/270）
 */
public class VideoOrientationEventListener extends OrientationEventListener {
    private int mRotation = 0;

    public VideoOrientationEventListener(Context context, int rate) {
        super(context, rate);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // A reading of 44 gives 0 and 46 gives 90, while 350 gives 395/90 = 4, which % 4 wraps
        // back to 0.
        mRotation = ((orientation + 45) / 90 % 4) * 90;
    }
}
