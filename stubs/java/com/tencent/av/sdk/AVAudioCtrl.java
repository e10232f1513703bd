// Stand-in for Tencent AV SDK's AVAudioCtrl (not served by any registry): keeps the audio service and microphone
// state; no sound is captured or played.
package com.tencent.av.sdk;

public class AVAudioCtrl {
    private volatile boolean traeStarted;
    private volatile boolean micEnabled;

    public void startTRAEService() {
        traeStarted = true;
    }

    public void stopTRAEService() {
        traeStarted = false;
    }

    public boolean isTRAEServiceStarted() {
        return traeStarted;
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }
}
