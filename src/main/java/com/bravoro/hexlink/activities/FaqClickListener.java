/*
 * Negative button of the device-not-found dialog: it closes the dialog, logs the choice and opens
 * the connection FAQ page.
 */
package com.bravoro.hexlink.activities;

import android.content.DialogInterface;

import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

final class FaqClickListener implements DialogInterface.OnClickListener {
    private static final String FAQ_URL = "http://www.remote-help.example/faq_howtolink.html";
    final BaseDialogActivity activity;

    FaqClickListener(BaseDialogActivity baseDialogActivity) {
        this.activity = baseDialogActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsReporter.sendEvent("V2DialogueNeedConnect", "CheckFaq");
        // Opens the page through openFaqPage, so an existing web view activity is brought forward
        // rather than duplicated.
        activity.openFaqPage(FAQ_URL);
    }
}
