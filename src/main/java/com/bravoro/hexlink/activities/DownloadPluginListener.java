/*
 * Install button of the plugin-required dialog: it installs the missing apps through
 * HexlinkController when the current device can take them, and otherwise opens the download FAQ
 * page.
 */
package com.bravoro.hexlink.activities;

import android.content.DialogInterface;

import com.bravoro.blank.system.SupportTypes;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.plugin.SerialInstallSession;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import java.util.ArrayList;

final class DownloadPluginListener implements DialogInterface.OnClickListener {
    private static final String DOWNLOAD_FAQ_URL = "http://www.remote-help.example/faq_howtodown.html";
    final BaseDialogActivity activity;
    /**
     * MarketApp entries gathered by BaseDialogActivity; an empty list always leads to the FAQ
     * page.
     */
    final ArrayList missingApps;

    DownloadPluginListener(BaseDialogActivity baseDialogActivity, ArrayList arrayList) {
        this.activity = baseDialogActivity;
        this.missingApps = arrayList;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsReporter.sendEvent("V2DialogNeedHelper", "Download");
        HexlinkController hexlinkController = activity.deviceManager;
        // connCond becomes true in two cases: the current device is connected, or it is not
        // connected but is flagged blankSystem and the blank system is available or offers some
        // level of download support. With no current device it stays false.
        boolean connCond = false;

        if (hexlinkController.currentDevice != null) {
            if (hexlinkController.currentDevice.connected) {
                connCond = true;
            } else if (hexlinkController.currentDevice.blankSystem) {
                if (HexlinkController.getBlankSystem().isAvailable() || HexlinkController.getBlankSystem().blankSystem.getDownloadSupport() != SupportTypes.SupportLevel.NO) {
                    connCond = true;
                }
            }
        }
        if (connCond && missingApps.size() != 0) {
            // Only the apps listed in the dialog are handed to a new session, and installNext
            // starts working through it.
            SerialInstallSession session = new SerialInstallSession(missingApps);
            session.finished = true;
            hexlinkController.installNext(session);
        } else {
            activity.openFaqPage(DOWNLOAD_FAQ_URL);
        }
    }
}
