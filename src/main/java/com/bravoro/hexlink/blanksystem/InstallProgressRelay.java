/*
 * Relays HTTP download progress into a MarketApp as FILESIZE progress. Each update replaces the
 * app's progress with a new InstallProgress whose state byte is 0 while downloading and 1 once
 * done.
 */
package com.bravoro.hexlink.blanksystem;

import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.http.ProgressListener;

import bravoro.sbrc.client.InstallProgress;

final class InstallProgressRelay implements ProgressListener {
    InstallProgressRelay(BlankSystemClient client, MarketApp app) {
        super();
        this.client = client;
        this.app = app;
    }

    @Override  // com.bravoro.hexlink.http.ProgressListener
    public final void update(long current, long total, boolean done) {
        InstallProgressWrapper progress = new InstallProgressWrapper(ActionBase.ProgressType.FILESIZE, new
                InstallProgress(current, total, (byte)(!done ? 0 : 1)));
        this.app.setInstallProgress(progress);
    }


    final BlankSystemClient client;
    final MarketApp app;
}
