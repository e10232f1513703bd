// Stand-in for Tencent AV SDK's AVContext (not served by any registry): the started AV session of one identifier,
// holding its audio and video controls and the in-process AVRoom it is in.
package com.tencent.av.sdk;

public class AVContext {
    private final String identifier;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private AVRoom room;

    public AVContext(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    /** Enters room {@code roomId}; null while already in a room. */
    public synchronized AVRoom enterRoom(String roomId, AVRoom.Delegate delegate) {
        if (room != null) {
            return null;
        }
        room = AVRoom.enter(roomId, identifier, delegate);
        return room;
    }

    /** 0 when a room was left (microphone and camera off), 1 when in none. */
    public synchronized int exitRoom() {
        if (room == null) {
            return 1;
        }
        AVRoom.exit(room.getRoomId(), identifier);
        room = null;
        audioCtrl.enableMic(false);
        videoCtrl.enableCamera(AVVideoCtrl.FRONT_CAMERA, false);
        return 0;
    }

    public synchronized AVRoom getRoom() {
        return room;
    }
}
