/*
 * Plays a looping ring tone from the app's assets and keeps at most one MediaPlayer in mPlayer.
 * onStartCommand routes on which extra is present, checking ring_stop first, so an intent that
 * carries both stops the ring. Each start releases the previous player before it creates a new
 * one, and onDestroy releases whatever is still playing.
 */
package com.evrinix.familydoctor.tencent;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrinix.familydoctor.utils.log.LogUtils;

/**
 * 视频铃声服务 (action com.evrinix.familydoctor.MuiscService): "ring_start" loops the asset named by "muisc_path",
 * replacing the ring playing; "ring_stop" stops it.
 */
public class MuiscService extends Service {
    private static final String TAG = "MuiscService";
    private MediaPlayer mPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("ring_stop")) {
            stopRing();
            stopSelf();
        } else if (intent != null && intent.hasExtra("ring_start")) {
            startRing(intent.getStringExtra("muisc_path"));
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    private void startRing(String path) {
        // Stopping first means a second start never leaves two players sounding, and an empty path
        // simply silences the ring.
        stopRing();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd(path);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor is closed once setDataSource has used it, whether or not that
                // call succeeded.
                afd.close();
            }
            player.setLooping(true);
            player.prepare();
            player.start();
            // mPlayer is set only after prepare and start succeed, so stopRing never sees a
            // half-built player; on failure the local player is released instead.
            mPlayer = player;
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot play " + path + ": " + e);
            player.release();
        }
    }

    private void stopRing() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRing();
        super.onDestroy();
    }
}
