/*
 * Sets up one HexlinkSbrcClient session with the app version, the device and user ids, the screen
 * size and a features JSON. It then forwards touches, key presses and requests to that session.
 * Each request that expects an answer makes the session call and stores its task while holding the
 * shared ScreenConfig.tasksByRequestId lock. An install with an icon first loads and shrinks the
 * icon on the network poster. The static checkServer probes a TvDevice and records on it whether
 * it could be reached.
 */
package com.bravoro.hexlink.blanksystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.payment.PaymentDialog;
import com.bravoro.hexlink.sbrc.HexlinkSbrcClient;
import com.bravoro.hexlink.listener.CompletionListener;
import com.bravoro.hexlink.listener.RequestToken;
import com.bravoro.hexlink.task.AppNotInstalledTask;
import com.bravoro.hexlink.task.CompleteTask;
import com.bravoro.hexlink.task.InstallAppTask;
import com.bravoro.hexlink.task.PlayOnTvTask;
import com.bravoro.hexlink.task.ScreenshotTask;
import com.bravoro.hexlink.user.UserAccount;
import com.nostra13.universalimageloader.core.ImageLoader;

import bravoro.sbrc.InputTextInfo;
import bravoro.sbrc.client.Button;
import bravoro.sbrc.client.SbrcClient;
import bravoro.sbrc.client.ServerMetadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one SBRC client session; each request registers a task in ScreenConfig.tasksByRequestId under
 * the id the session returns.
 */
public class RemoteController {

    /**
     * App与server之间通讯的远程控制器。用于与server之间的网络通讯。封装了底层的实现细节。
     */

    private static final ImageLoader imageLoader = ImageLoader.getInstance();
    private RequestToken appSlot = null;
    private final HexlinkController appEnvironment = HexlinkController.getInstance();

    /**
     * There is one session per controller, and it is public, so other code can call it directly.
     */
    public final HexlinkSbrcClient sbrcSession;

    /**
     * The enum values are cached once, because values() returns a new array on every call.
     * pressKey scans this array linearly.
     */
    private static final Button[] buttons = Button.values();

    public RemoteController(Context context) {
        sbrcSession = new HexlinkSbrcClient(context);

        // The version is sent only when the name has exactly three dot-separated parts, e.g.
        // "2.5.1" gives 2, 5, 1. Any other shape leaves it unset. A non-numeric part also leaves
        // it unset, and parts above 127 wrap in the byte cast (200 becomes -56).
        String[] appVersionSegs = HexlinkController.getAppVersionName(context).split("\\.");
        if (3 == appVersionSegs.length) {
            try {
                sbrcSession.setVersion((byte) Integer.valueOf(appVersionSegs[0]).intValue(),
                        (byte) Integer.valueOf(appVersionSegs[1]).intValue(),
                        (byte) Integer.valueOf(appVersionSegs[2]).intValue());
            } catch (NumberFormatException e) {
                Logger.error("version", e);
            }
        }

        // The device id comes from udid. The user id comes from uuid and is sent together with
        // nickName.
        UserAccount account = HexlinkController.getDeviceCache();
        sbrcSession.setDeviceId(account.udid);
        sbrcSession.setUserId(account.uuid, account.nickName);

        sbrcSession.setScreenSize(
                ScreenConfig.ScreenMetrics.shortSide,
                ScreenConfig.ScreenMetrics.longSide
        );
        // The features object sends screenInches and a fixed client-side-blank-system value of 3.
        // JSONObject.put throws for a NaN or infinite screenInches, and then setFeatures is never
        // called.
        JSONObject features = new JSONObject();
        try {
            features.put("screenInches", ScreenConfig.ScreenMetrics.screenInches);
            features.put("client-side-blank-system", 3);
            sbrcSession.setFeatures(features);
        } catch (JSONException e) {
            Logger.error("features", e);
        }
    }

    /**
     * 连接指定目标
     *
     * @param target Target to connect to.
     * @return Connected server id and metadata.
     */
    public static Pair<String, ServerMetadata> checkServer(final TvDevice target) {
        // A null target returns null and touches no device. Otherwise the target's connected flag
        // follows whether SbrcClient.checkServer returned a result.
        if (null == target) {
            return null;
        }
        Pair<String, ServerMetadata> result = SbrcClient.checkServer(target.address);
        if (null == result) {
            target.setConnected(false);
            return null;
        }
        target.setConnected(true);
        return result;
    }

    public final void sendTouch(MotionEvent event, boolean isFinished) {
        sbrcSession.touch(event, isFinished);
    }

    /**
     * An Android key code with no matching Button is dropped without sending anything.
     */
    public final void pressKey(int androidKeyCode) {
        Button button = null;
        for (Button b : buttons) {
            if (b.androidKeyCode == androidKeyCode) {
                button = b;
                break;
            }
        }
        if (null != button) {
            sbrcSession.buttonPress(button);
        }
    }

    /**
     * The work runs on HexlinkController.postNetwork, so this method returns before the request is
     * sent. An empty icon URL, or an image that fails to load, sends an empty byte array as the
     * icon.
     */
    public final void requestInstallAppWithIcon(final String packageName, final String downloadUrl,
                                                final int versionCode, final String appName, final String iconUrl,
                                                final CompletionListener listener) {
        HexlinkController.postNetwork(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream byteArrayOutputStream = null;
                byte[] iconData = new byte[0];
                if (!TextUtils.isEmpty(iconUrl)) {
                    Bitmap original = imageLoader.loadImageSync(iconUrl);
                    if (null != original) {
                        // The icon is scaled to a fixed 100 by 100 whatever its aspect ratio,
                        // without filtering. PNG is lossless, so the quality value of 75 has no
                        // effect.
                        Bitmap icon = Bitmap.createScaledBitmap(original, 100, 100, false);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        icon.compress(Bitmap.CompressFormat.PNG, 75, byteArrayOutputStream);
                        iconData = byteArrayOutputStream.toByteArray();
                    }
                }
                // Uses the same 20 * 1000 timeout value as the other requests here. The task is
                // registered under the lock that the answer is looked up under, so an answer that
                // comes back at once still finds it.
                final int id;
                synchronized (ScreenConfig.tasksByRequestId) {
                    id = sbrcSession.requestFlexibleInstallApp(packageName, downloadUrl, versionCode,
                            appName, iconData, 20 * 1000);
                    InstallAppTask task = new InstallAppTask(id, packageName, downloadUrl, versionCode, listener);
                    ScreenConfig.tasksByRequestId.put(id, task);
                }

                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
                new StringBuilder(" requestInstallApp ").append(packageName).append(" at ").append(id);
            }
        });
    }

    @Deprecated
    public final void requestInstallApp(String packageName, String downloadUrl, int versionCode) {
        // Unlike the variant with an icon, this one sends no icon, its task has no listener, and
        // it runs on the caller's thread. A null or empty package name or URL logs a warning and
        // sends nothing.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadUrl)) {
            synchronized (ScreenConfig.tasksByRequestId) {
                int id = sbrcSession.requestInstallApp(packageName, downloadUrl, versionCode, 20 * 1000);
                InstallAppTask task = new InstallAppTask(id, packageName, downloadUrl, versionCode, null);
                ScreenConfig.tasksByRequestId.put(id, task);
            }
        } else {
            Logger.warn("can not request an empty string");
        }
    }

    /**
     * 请求启动TV上一个App
     *
     * @param packageName App包名
     */
    public final void requestStartApp(String packageName) {
        // A null or empty package name logs a warning and sends nothing. Otherwise the answer is
        // matched to a plain CompleteTask.
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("can not request an empty string");
        } else {
            final int id;
            synchronized (ScreenConfig.tasksByRequestId) {
                id = sbrcSession.requestStartApp(packageName, 20 * 1000);
                CompleteTask task = new CompleteTask(id);
                ScreenConfig.tasksByRequestId.put(id, task);
            }
            new StringBuilder(" requestStartIntent ").append(packageName).append(" at ").append(id);
        }
    }

    /**
     * 取消下载packageName
     *
     * @param packageName App包名
     */
    public final void requestCancelInstall(String packageName) {
        // The AppNotInstalledTask stores the package name, so the answer can be tied back to the
        // app whose install was cancelled.
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("can not request an empty string");
        } else {
            Logger.error("jsi", "click cancel :" + packageName);

            synchronized (ScreenConfig.tasksByRequestId) {
                int id = sbrcSession.requestCancelInstallApp(packageName, 20 * 1000);
                AppNotInstalledTask task = new AppNotInstalledTask(id, packageName);
                ScreenConfig.tasksByRequestId.put(id, task);
            }
        }
    }

    /**
     * This answers the given request id with the result code fixed at 0. No task is registered,
     * because no further answer is expected.
     */
    public final void sendInputTextResult(int id, InputTextInfo inputInfo) {
        sbrcSession.inputTextResult(id, 0, inputInfo);
    }

    /**
     * 请求视频播放
     *
     * @param mediaUrl 视频链接。
     */
    public final void requestMedia(String mediaUrl) {
        // A null or empty URL logs a warning and sends nothing. Otherwise a PlayOnTvTask waits for
        // the answer.
        if (TextUtils.isEmpty(mediaUrl)) {
            Logger.warn("can not request an empty string");
        } else {
            synchronized (ScreenConfig.tasksByRequestId) {
                int id = sbrcSession.requestMedia(mediaUrl, 20 * 1000);
                PlayOnTvTask task = new PlayOnTvTask(id);
                ScreenConfig.tasksByRequestId.put(id, task);
            }
        }
    }

    /**
     * Sends the payment result to the server and clears the paying flag.
     *
     * @param productMetadata order metadata; null is sent as an empty string
     */
    public final void sendPaymentResult(int id, int code, String productMetadata) {
        if (null == productMetadata) {
            productMetadata = "";
        }
        // The flag is cleared before the result is sent.
        PaymentDialog.isPaying = false;

        sbrcSession.paymentOrderResult(id, code, productMetadata);
    }

    public final void requestScreenshot() {
        // There is no input to check, so a screenshot request is always sent and its task is
        // always registered.
        synchronized (ScreenConfig.tasksByRequestId) {
            int id = sbrcSession.requestScreenshot(20 * 1000);
            ScreenshotTask task = new ScreenshotTask(id);
            ScreenConfig.tasksByRequestId.put(id, task);
        }
    }

}
