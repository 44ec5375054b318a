package com.bravoro.hexlink.jsbridge;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Pair;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravoro.hexlink.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class InterceptingWebViewClient extends WebViewClient {
    private static final ArrayList<Pair<Pattern, String>> interceptRules = new ArrayList<>();

    static {
        interceptRules.add(new Pair<>(Pattern.compile("iqiyi\\.com/$"), "http://static.qiyi.com/js/html5/js/lib/lib.1.0.1.min.js?sea1.2.min.js"));
    }

    private String currentUrl = "";
    private boolean pageLoading = true;

    public int redirectCount = 0;

    public InterceptingWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (pageLoading) {
            redirectCount = 0;
        }
        if (url.startsWith("http") || url.startsWith("javascript")) {
            return false;
        } else {
            return true;
        }
    }

    private boolean shouldIntercept(String url) {
        for (Pair<Pattern, String> rule : interceptRules) {
            if (rule.second.equals(url)) {
                if (rule.first.matcher(currentUrl).find()) {
                    Logger.warn(currentUrl + " should intercept Request: " + url);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (shouldIntercept(url)) {
            return new WebResourceResponse("", "", null);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (shouldIntercept(request.getUrl().toString())) {
            return new WebResourceResponse("", "", null);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
        pageLoading = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ScriptRegistry.runScriptsFor(view, url);
        pageLoading = true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (!pageLoading) {
            redirectCount++;
        }
    }

    public final void decrementRedirects() {
        redirectCount--;
    }

    public class SslErrorEvent {
        public final WebView webView;
        public final SslErrorHandler handler;
        public final SslError error;

        public SslErrorEvent(WebView webView, SslErrorHandler handler, SslError error) {
            this.webView = webView;
            this.handler = handler;
            this.error = error;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        EventBus.getDefault().post(new InterceptingWebViewClient.SslErrorEvent(view, handler, error));
    }
}
