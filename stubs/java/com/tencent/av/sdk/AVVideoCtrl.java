// Stand-in for Tencent AV SDK's AVVideoCtrl (not served by any registry): keeps the camera state (on/off, front or
// back); no video is captured.
package com.tencent.av.sdk;

public class AVVideoCtrl {
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;
    private volatile boolean enabled;
    private volatile int camera = FRONT_CAMERA;

    /** Turns camera {@code camera} on or off; 0. */
    public int enableCamera(int camera, boolean enable) {
        this.camera = camera;
        enabled = enable;
        return 0;
    }

    /** Capture moves to camera {@code camera}; 0, or 1 while the camera is off. */
    public int switchCamera(int camera) {
        if (!enabled) {
            return 1;
        }
        this.camera = camera;
        return 0;
    }

    public boolean isCameraEnabled() {
        return enabled;
    }

    /** FRONT_CAMERA or BACK_CAMERA. */
    public int getCamera() {
        return camera;
    }
}
