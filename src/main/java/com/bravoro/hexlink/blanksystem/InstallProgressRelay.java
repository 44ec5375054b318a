package com.bravoro.hexlink.blanksystem;

import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.support.http.DownloadProgressListener;

import bravoro.sbrc.client.InstallProgress;

/**
 * Forwards HTTP download progress to the app as FILESIZE progress.
 */
final class InstallProgressRelay implements DownloadProgressListener {
    InstallProgressRelay(BlankSystemClient client, MarketApp app) {
        super();
        this.client = client;
        this.app = app;
    }

    @Override  // com.bravoro.hexlink.support.http.DownloadProgressListener
    public final void onProgress(long current, long total, boolean done) {
        // The state byte is 0 while downloading and 1 when done, and the totals pass through
        // unchanged.
        InstallProgressWrapper progress = new InstallProgressWrapper(ActionBase.ProgressType.FILESIZE, new
                InstallProgress(current, total, (byte)(!done ? 0 : 1)));
        this.app.setInstallProgress(progress);
    }


    final BlankSystemClient client;
    final MarketApp app;
}
