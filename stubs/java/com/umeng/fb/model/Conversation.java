/*
 * Stand-in for the Umeng feedback SDK's Conversation: the user's replies, kept in memory. A sync
 * hands the replies not yet sent to the listener as sent; no developer ever answers.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final List<Reply> replies = new ArrayList<Reply>();
    private int sent = 0;

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    public synchronized List<Reply> getReplyList() {
        return replies;
    }

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content));
    }

    public synchronized void sync(SyncListener listener) {
        List<Reply> newlySent = new ArrayList<Reply>(replies.subList(sent, replies.size()));
        sent = replies.size();
        if (listener != null) {
            listener.onSendUserReply(newlySent);
            listener.onReceiveDevReply(new ArrayList<DevReply>());
        }
    }
}
