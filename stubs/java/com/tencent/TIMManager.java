// Stand-in for Tencent IM SDK (imsdk, not served by any registry): messages travel in-process.
// The app logs in with login(identifier); what it sends lands in getOutbox() for the other side to read, and the
// other side's messages come in through deliverFromPeer(...). Callbacks run on the main looper, as the SDK's do.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private volatile TIMConnListener connListener;
    private volatile TIMUserStatusListener userStatusListener;
    private final Map<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();
    private final List<TIMMessage> outbox = new ArrayList<TIMMessage>();
    /** Messages that arrived while logged out, handed over at the next login. */
    private final List<TIMMessage> offline = new ArrayList<TIMMessage>();
    private String identifier;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public synchronized void login(String identifier) {
        this.identifier = identifier;
        final List<TIMMessage> waiting = new ArrayList<TIMMessage>(offline);
        offline.clear();
        post(new Runnable() {
            @Override
            public void run() {
                if (connListener != null) {
                    connListener.onConnected();
                }
                if (!waiting.isEmpty()) {
                    dispatch(waiting);
                }
            }
        });
    }

    public synchronized void logout() {
        identifier = null;
    }

    /** The logged-in identifier, null when logged out. */
    public synchronized String getLoginUser() {
        return identifier;
    }

    synchronized void send(TIMConversation conversation, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final boolean sent = identifier != null;
        if (sent) {
            msg.conversation = conversation;
            outbox.add(msg);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (sent) {
                    callback.onSuccess(msg);
                } else {
                    callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }

    /** Other side: the messages the app has sent so far, oldest first (getConversation().getPeer() = receiver). */
    public synchronized List<TIMMessage> getOutbox() {
        return new ArrayList<TIMMessage>(outbox);
    }

    /** Other side: {@code peer} sends the app a custom message; it reaches the listeners on the main looper. */
    public synchronized void deliverFromPeer(String peer, byte[] customData, String desc) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(customData);
        elem.setDesc(desc);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        msg.conversation = getConversation(TIMConversationType.C2C, peer);
        synchronized (msg.conversation) {
            msg.conversation.unread++;
        }
        final List<TIMMessage> list = new ArrayList<TIMMessage>();
        list.add(msg);
        if (identifier == null) {
            offline.add(msg);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                dispatch(list);
            }
        });
    }

    /** Other side: the account logs in elsewhere; this one is logged out and told so. */
    public void forceOffline() {
        logout();
        post(new Runnable() {
            @Override
            public void run() {
                if (userStatusListener != null) {
                    userStatusListener.onForceOffline();
                }
            }
        });
    }

    /** For a run or test: logged out, no listeners, conversations, outbox or waiting messages. */
    public synchronized void reset() {
        identifier = null;
        messageListeners.clear();
        connListener = null;
        userStatusListener = null;
        conversations.clear();
        outbox.clear();
        offline.clear();
    }

    private void dispatch(List<TIMMessage> list) {
        for (TIMMessageListener listener : messageListeners) {
            if (listener.onNewMessages(list)) {
                break;
            }
        }
    }
}
