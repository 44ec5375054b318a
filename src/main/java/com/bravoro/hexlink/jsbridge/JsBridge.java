package com.bravoro.hexlink.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.share.ShareDialog;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    final Context context;
    final SoftwareFilter filter;
    private final Listener listener;
    final String packageName;

    public JsBridge(Context context, String packageName, Listener listener) {
        this.lastActionTime = 0L;
        this.context = context;
        this.filter = new SoftwareFilter();
        this.packageName = packageName;
        this.listener = listener;
    }

    public final SoftwareFilter getFilter() {
        return filter;
    }

    @JavascriptInterface
    public final void installApk(String url, String apkPackage, int versionCode) {
        HexlinkController controller = HexlinkController.getInstance();
        if (controller.ensureConnected(true)) HexlinkController.getSbrcClient().requestInstallApp(apkPackage, url, versionCode);
    }

    @JavascriptInterface
    public final void cancelInstall(String apkPackage) {
        HexlinkController controller = HexlinkController.getInstance();
        if (controller.ensureConnected(true)) {
            Toast.makeText(this.context, "cancel install-> packageName:" + apkPackage, Toast.LENGTH_LONG).show();
            HexlinkController.getSbrcClient().requestCancelInstall(apkPackage);
        }
    }

    @JavascriptInterface
    public final void castVideo(String video) {
        HexlinkController controller = HexlinkController.getInstance();
        if (controller.checkAppsInstalled(true, allowedPackages)) {
            HexlinkController.sendLaunchRequest(video);
            AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ClickPlayOnTv", "ClickOnWebView");
            this.fireThrottled();
        }

    }

    @JavascriptInterface
    public final void parseVideo(String video) {
        HexlinkController controller = HexlinkController.getInstance();
        if (controller.checkAppsInstalled(true, allowedPackages)) {
            castVideo(video);
        }

    }

    @JavascriptInterface
    public final String showAndroidToast(String message) {
        StringBuilder logLine = new StringBuilder("showAndroidToast=");
        logLine.append(String.valueOf(message));
        Toast.makeText(this.context, "showAndroidToast:" + message, Toast.LENGTH_LONG).show();
        return "client get:" + message;
    }

    @JavascriptInterface
    public final void shareMsg(String json) {
        StringBuilder logLine = new StringBuilder("shareMsg jsondata=");
        logLine.append(String.valueOf(json));

        try {
            JSONObject data = new JSONObject(json);
            data.put("ShareApiLevel", 2);
            data.put("PackageName", this.packageName);
            (new ShareDialog(this.context, data)).show(this.context);
        } catch (JSONException e) {
            Logger.error("jsi", e);
            Toast.makeText(this.context, "share JSONException error.input data=" + json, Toast.LENGTH_LONG).show();
        }

    }

    @JavascriptInterface
    public final void startIntents(String json) throws JSONException {
        JSONArray intents = new JSONArray(json);

        for(int i = 0; i < intents.length(); ++i) {
            this.startIntent((String)intents.get(i));
        }

    }

    @JavascriptInterface
    public final void startIntent(String actionIntent) {
        String targetPackage = this.filter.resolveAction(actionIntent);
        HexlinkController controller = HexlinkController.getInstance();
        if (controller.checkAppsInstalled(true, new String[]{"bravoro.sbrc.services", targetPackage})) {
            StringBuilder logLine = new StringBuilder();
            logLine.append(targetPackage);
            logLine.append(" when startIntent actionIntent=");
            logLine.append(actionIntent);
            if (targetPackage != null) {
                controller.handleInputString(actionIntent);
                this.fireThrottled();
            }
        }

    }

    // Notifies the listener at most once per second
    private void fireThrottled() {
        if (this.listener != null) {
            long now = System.currentTimeMillis();
            if (now - this.lastActionTime > 1000L) {
                this.listener.onAction();
                this.lastActionTime = now;
            }
        }

    }

    private static final String[] allowedPackages = {"bravoro.sbrc.services", "bravoro.sbrc.player"};
    private long lastActionTime = 0L;

    public interface Listener {
        void onAction();
    }
}
