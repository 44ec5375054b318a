package com.bravoro.hexlink.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravoro.hexlink.ScreenConfig.ScreenMetrics;
import com.bravoro.hexlink.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsInjector {
    final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public JsInjector(Context context, WebView webView, com.bravoro.hexlink.jsbridge.JsBridge.Listener listener) {
        this.infoScript = "javascript:{var hexlinkInfo=" + buildHexlinkInfo() + ";};";
        this.webView = webView;
        this.bridge = new com.bravoro.hexlink.jsbridge.JsBridge(context, "test card", listener);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this.bridge, "_hexlink");
    }

    public final void injectInto(WebView view) {
        Logger.error("jsi", "loadjs:\n" + this.infoScript);
        view.loadUrl(this.infoScript);
        if (!TextUtils.isEmpty(userScript)) {
            view.loadUrl(userScript);
        }

    }

    private static JSONObject buildHexlinkInfo() {
        JSONObject info = new JSONObject();

        try {
            info.put("OS", "Android");
            info.put("screenWidth", ScreenMetrics.shortSide);
            info.put("screenHeight", ScreenMetrics.longSide);
            JSONObject build = new JSONObject();
            build.put("BRAND", android.os.Build.BRAND);
            build.put("MODEL", android.os.Build.MODEL);
            JSONObject version = new JSONObject();
            version.put("SDK_INT", Build.VERSION.SDK_INT);
            build.put("VERSION", version);
            info.put("Build", build);
        } catch (JSONException e) {
            Logger.error(e);
        }

        return info;
    }


    public static final void setUserScript(String script) {
        userScript = "javascript:" + script;
        Logger.error("jsi", "setHexlinkJs :" + script);
    }

    private final JsBridge bridge;

    private static String userScript = null;
    private final String infoScript;


}
