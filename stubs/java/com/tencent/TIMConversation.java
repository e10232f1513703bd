// Stand-in for Tencent IM SDK (imsdk, not served by any registry): messages travel in-process, see TIMManager.
package com.tencent;

/** A conversation with one peer; sending goes through TIMManager's outbox. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        TIMManager.getInstance().send(this, msg, callback);
    }

    /** Marks every received message of this conversation read. */
    public synchronized void setReadMessage() {
        unread = 0;
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }
}
