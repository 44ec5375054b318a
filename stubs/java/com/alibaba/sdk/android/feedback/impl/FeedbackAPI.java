package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.windvane.CustomHybirdActivity;

/**
 * Stand-in for the Alibaba feedback SDK's entry (com.alibaba.sdk.android.feedback, which Maven
 * Central does not serve): opens the stand-in feedback screen.
 */
public class FeedbackAPI {
    public static void openFeedbackActivity(Context context) {
        Intent intent = new Intent(context, CustomHybirdActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
