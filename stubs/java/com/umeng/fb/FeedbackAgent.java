/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (an outside feedback service that cannot be
 * had): one conversation per app, kept in memory. Only the members the app calls.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private static final Conversation defaultConversation = new Conversation();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return defaultConversation;
    }

    public void sync() {
        defaultConversation.sync(null);
    }
}
