// Stand-in for Tencent AV SDK's AVContext (not served by any registry): the started AV session of one identifier,
// holding its audio control and the in-process AVRoom it is in.
package com.tencent.av.sdk;

public class AVContext {
    private final String identifier;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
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

    /** Enters room {@code roomId}; null while already in a room. */
    public synchronized AVRoom enterRoom(String roomId, AVRoom.Delegate delegate) {
        if (room != null) {
            return null;
        }
        room = AVRoom.enter(roomId, identifier, delegate);
        return room;
    }

    /** 0 when a room was left, 1 when in none. */
    public synchronized int exitRoom() {
        if (room == null) {
            return 1;
        }
        AVRoom.exit(room.getRoomId(), identifier);
        room = null;
        audioCtrl.enableMic(false);
        return 0;
    }

    public synchronized AVRoom getRoom() {
        return room;
    }
}
