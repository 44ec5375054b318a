/*
 * File helpers for recursive deletion, for locating the APK cache directory under the app cache
 * and for reading an asset as UTF-8 text.
 */
package com.bravoro.hexlink.support;

import android.content.Context;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StorageUtils {
    /**
     * 
     * @return true if all files are successfully deleted.
     */
    static boolean deleteRecursive(File file) {
        // Children are deleted depth-first and their results ignored. The return value is only the
        // delete of file itself, which fails for a directory still holding a child that could not
        // be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                deleteRecursive(f);
            }
        }

        return file.delete();
    }

    /**
     * Creates the apkCaches folder under the cache directory when it is missing; the mkdir result
     * is not checked.
     */
    public static final File getApkCacheDir() {
        Context context = HexlinkApplication.getInstance();
        File apkCaches = new File(context.getCacheDir(), "apkCaches");
        if (!apkCaches.exists())
            apkCaches.mkdir();
        return apkCaches;
    }

    /**
     * Returns the whole asset decoded as UTF-8, or an empty string if opening or reading fails.
     */
    public static final String readAssetText(String name, Context context) {
        String text = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(name);
            InputStreamReader reader = new InputStreamReader(inputStream, com.google.common.base.Charsets.UTF_8);
            StringBuilder builder = new StringBuilder();
            com.google.common.io.CharStreams.copy(reader, builder);
            text = builder.toString();
        } catch (IOException exception) {
            Logger.error(exception);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }
        return text;
    }
}
