/*
 * Runs on its own thread to wipe the APK cache directory with all its contents, then recreate it
 * empty and log both outcomes.
 */
package com.bravoro.hexlink.support;

import com.bravoro.hexlink.log.Logger;

import java.io.File;

public final class ApkCacheCleaner extends Thread {
    @Override
    public final void run() {
        File apkCaches = StorageUtils.getApkCacheDir();
        boolean cleared = StorageUtils.deleteRecursive(apkCaches);
        boolean created = apkCaches.mkdir();
        
        Logger.debug("clear cache?" + cleared + ", mkdir?" + created);
    }
}
