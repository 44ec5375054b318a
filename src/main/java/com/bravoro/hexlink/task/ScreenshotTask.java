/*
 * Handles the reply to a screenshot request: success saves the returned bytes and ends the
 * request, and an error is mapped to a capture error code, reported to analytics and ends both the
 * capture and the request.
 */
package com.bravoro.hexlink.task;

import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.ScreenshotSaver;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

public final class ScreenshotTask extends SbrcTask {
    public ScreenshotTask(final int requestId) {
        super(requestId);
    }

    @Override
    public final void onSuccess(Object bundle) {
        Logger.error("screenshot", "screenshot executeResponse:" + bundle);
        // A bundle that is not a byte array throws here, before anything is saved or finished.
        byte[] data = (byte[])bundle;
        ScreenshotSaver.saveScreenshot(data);
        finish();
    }

    @Override
    protected final int onError(final int resultCode) {
        Logger.error("screenshot", "screenshot onError:" + resultCode);
        // Maps the request code to a capture error: 8 gives 6, 1 gives 5, and unlisted codes stay
        // -1.
        int errorCode = -1;
        switch (resultCode) {
        // Codes 2 and 9 share capture error 1, codes 3 and 10 join 8 at 6, and code 4 maps to 4.
        case 2:
        case 9:
            errorCode = 1;
            break;
        case 3:
        case 8:
        case 10:
            errorCode = 6;
            break;
        case 4:
            errorCode = 4;
            break;
        case 1:
            errorCode = 5;
            break;
        default:
            break;
        }
        AnalyticsReporter.sendEventWithLabel("V2ClickScreenShot", "ScreenShotFailed", "Sbrc:" + resultCode);
        // On every error the capture is finished with no image.
        ScreenshotSaver.finishCapture(new ScreenshotSaver.ScreenshotResult(errorCode, null));
        return resultCode;
    }

}
