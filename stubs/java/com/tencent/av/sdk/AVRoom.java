// Stand-in for Tencent AV SDK's AVRoom (not served by any registry): an in-process room, keyed by its id, whose
// members are the app (entered through AVContext) and the other side, which joins and leaves with the static
// join/leave helpers. Members that are in the room through a Delegate hear of every other member's coming and going
// on the main looper.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVRoom {
    public interface Delegate {
        /** Another member entered or left the room. */
        void onEndpointsUpdateInfo(String identifier, boolean entered);
    }

    private static final Map<String, AVRoom> ROOMS = new HashMap<String, AVRoom>();
    private final String roomId;
    private final Map<String, Delegate> members = new LinkedHashMap<String, Delegate>();

    private AVRoom(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    /** Identifiers in the room, in order of entry. */
    public List<String> getMembers() {
        synchronized (ROOMS) {
            return new ArrayList<String>(members.keySet());
        }
    }

    static AVRoom enter(String roomId, String identifier, Delegate delegate) {
        synchronized (ROOMS) {
            AVRoom room = ROOMS.get(roomId);
            if (room == null) {
                room = new AVRoom(roomId);
                ROOMS.put(roomId, room);
            }
            room.members.put(identifier, delegate);
            room.notifyOthers(identifier, true);
            return room;
        }
    }

    static void exit(String roomId, String identifier) {
        synchronized (ROOMS) {
            AVRoom room = ROOMS.get(roomId);
            if (room == null || !room.members.containsKey(identifier)) {
                return;
            }
            room.members.remove(identifier);
            if (room.members.isEmpty()) {
                ROOMS.remove(roomId);
            }
            room.notifyOthers(identifier, false);
        }
    }

    private void notifyOthers(final String identifier, final boolean entered) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Map.Entry<String, Delegate> e : members.entrySet()) {
            final Delegate delegate = e.getValue();
            if (delegate != null && !e.getKey().equals(identifier)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onEndpointsUpdateInfo(identifier, entered);
                    }
                });
            }
        }
    }

    /** Other side: {@code identifier} enters room {@code roomId} with camera video on. */
    public static void join(String roomId, String identifier) {
        enter(roomId, identifier, null);
    }

    /** Other side: {@code identifier} leaves room {@code roomId}. */
    public static void leave(String roomId, String identifier) {
        exit(roomId, identifier);
    }

    /** Other side: who is in room {@code roomId} now (empty when nobody). */
    public static List<String> membersOf(String roomId) {
        synchronized (ROOMS) {
            AVRoom room = ROOMS.get(roomId);
            return room == null ? new ArrayList<String>() : room.getMembers();
        }
    }

    /** For a run or test: every room is emptied. */
    public static void reset() {
        synchronized (ROOMS) {
            ROOMS.clear();
        }
    }
}
