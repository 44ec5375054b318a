package com.bravoro.hexlink.jsbridge;

import com.bravoro.hexlink.sync.SyncManager;

public final class RegexReloadTask implements Runnable {
    public RegexReloadTask(RegexFilter filter) {
        this.filter = filter;
    }

    @Override
    public final void run() {
        SyncManager.find("KEY_CAST_VIDEO_REGEX").reload();
    }

    final RegexFilter filter;
}
