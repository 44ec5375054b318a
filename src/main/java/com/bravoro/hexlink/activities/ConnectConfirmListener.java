/*
 * Confirm button of the device-not-found dialog: it closes the dialog, asks for a new connection
 * attempt and logs the choice.
 */
package com.bravoro.hexlink.activities;

import android.content.DialogInterface;

import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.ui.ConnectEvents;

import org.greenrobot.eventbus.EventBus;

final class ConnectConfirmListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity activity;

    ConnectConfirmListener(BaseDialogActivity baseDialogActivity) {
        this.activity = baseDialogActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Posts a StartConnectEvent built with true; whichever subscriber handles it starts
        // connecting, and this class holds no connection state itself.
        EventBus.getDefault().post(new ConnectEvents.StartConnectEvent(true));
        AnalyticsReporter.sendEvent("V2DialogueNeedConnect", "Ok");
    }
}
