package com.bravoro.hexlink.http;

import com.bravoro.hexlink.sync.SyncManager;

/**
 * Runs the sync manager's sync step, then its save step.
 */
public final class CleanupTask implements Runnable {

    @Override
    public final void run() {
        // Sync runs first, then save, both on the shared instance.
        SyncManager.instance.syncAll();
        SyncManager.instance.saveAll();
    }
}
