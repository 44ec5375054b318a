/*
 * Cancel button of the plugin-required dialog: it closes the dialog and records a cancel analytics
 * event.
 */
package com.bravoro.hexlink.activities;

import android.content.DialogInterface;

import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

final class CancelPluginListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity baseDialogActivity;

    CancelPluginListener(BaseDialogActivity baseDialogActivity) {
        this.baseDialogActivity = baseDialogActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Shares its event category with the download button, which sends "Download" instead.
        AnalyticsReporter.sendEvent("V2DialogNeedHelper", "Cancel");
    }
}
