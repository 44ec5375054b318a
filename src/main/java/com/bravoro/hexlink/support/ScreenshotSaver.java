/*
 * Saves a received screenshot as a JPEG-named file and reports the outcome. startCapture raises a
 * shared flag. saveScreenshot writes the bytes to a hexlink folder on external storage, registers
 * the file with the gallery and logs an analytics event. finishCapture then clears the flag and
 * posts a ScreenshotResult on the default EventBus for subscribers.
 */
package com.bravoro.hexlink.support;

import android.os.Environment;

import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ScreenshotSaver {
    /**
     * Event posted after a save attempt; file is null when no bytes were received.
     */
    public static class ScreenshotResult {
        public static final int SUCCESS = 0;
        public static final int ICON_NOT_RECEIVED = 1;
        public static final int WRITE_ERROR = 2;
        public final int status;
        public final File file;

        public ScreenshotResult(int status, File file) {
            this.status = status;
            this.file = file;
        }
    }

    /**
     * Mutable: once the external folder cannot be created, it is replaced by the app data
     * directory for every later save.
     */
    public static File screenshotDir = new File(Environment.getExternalStorageDirectory()
            + "/hexlink");
    private static boolean capturing;

    public static boolean isCapturing() {
        return capturing;
    }

    public static void startCapture() {
        capturing = true;
    }

    public static void finishCapture(ScreenshotResult result) {
        capturing = false;
        EventBus.getDefault().post(result);
    }

    /**
     * The array must not be null; an empty array is treated as no screenshot and reported as
     * ICON_NOT_RECEIVED.
     */
    public static final void saveScreenshot(byte[] screenshot) {
        File file = null;
        int status;
        if (!screenshotDir.exists())
            screenshotDir.mkdirs();

        if (!screenshotDir.exists())
            screenshotDir = ScreenConfig.dataDir;

        boolean nonEmpty = screenshot.length > 0;
        if (nonEmpty) { 
            file = new File(screenshotDir, "hexlink_"
                    + AnalyticsReporter.getTimestamp() + ".jpg");

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(screenshot);
                HexlinkController.saveImageToGallery(file);
                AnalyticsReporter
                        .sendEvent("V2ClickScreenShot", "ScreenShotSuccessful");
                status = ScreenshotResult.SUCCESS;
            } catch (IOException e) {
                Logger.error(e);
                status = ScreenshotResult.WRITE_ERROR;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Logger.error(e);
                        // A failed close overrides an earlier SUCCESS with WRITE_ERROR.
                        status = ScreenshotResult.WRITE_ERROR;
                    }
                }
            }
        }
        else {
            Logger.error("screenshot", "received icon has an unexpected length:"
                    + screenshot.length);
            status = ScreenshotResult.ICON_NOT_RECEIVED;
        }

        // Reached after both the write attempt and the empty case, so the capturing flag is
        // cleared and subscribers hear the status.
        finishCapture(new ScreenshotResult(status, file));
    }
}
