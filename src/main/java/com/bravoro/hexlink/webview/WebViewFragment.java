/*
 * Hosts a WebView, loads the URL passed in the fragment arguments, and reports page state to other
 * views through EventBus. The page client and the chrome client inject the JS bridge and publish a
 * PageStateEvent when a page starts and finishes. They also schedule one delayed run of the page
 * scripts, sharing the reloadTask field so that only one run is pending. Back presses walk the
 * WebView history and skip redirect pages, and a PlayOnTvEvent sends the current URL to the TV.
 */
package com.bravoro.hexlink.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.jsbridge.InterceptingWebViewClient;
import com.bravoro.hexlink.jsbridge.JsBridge;
import com.bravoro.hexlink.jsbridge.JsInjector;
import com.bravoro.hexlink.jsbridge.RegexFilter;
import com.bravoro.hexlink.jsbridge.ScriptRegistry;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebViewFragment extends BaseFragment {
    /**
     * Created before the posted first load runs, so the page callbacks that use it find it set.
     */
    private JsInjector helper;
    WebView webView;
    private String startUrl = "";
    private final RegexFilter urlFilter = new RegexFilter();
    private ViewGroup rootView;


    @Override
    public final View createContentView(final LayoutInflater inflater, ViewGroup container) {
        // Without arguments, startUrl keeps its empty default.
        Bundle intent = getArguments();
        if (intent != null) {
            startUrl = intent.getString("EXTRAS_START_URL");
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView_content);
        webView.setWebViewClient(pageClient);
        // When progress reaches 100, this does the same finish work as onPageFinished, whichever
        // callback fires. The reloadTask check keeps the two from scheduling two script runs.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    final String url = view.getUrl();
                    // Run the page scripts once, a short while after loading
                    if (reloadTask == null) {
                        // The task keeps the URL seen when it was scheduled and clears reloadTask
                        // after it runs, so a later load can schedule again. Example: a finish at
                        // t=0 schedules scripts for t=3s, and another finish at t=1s is skipped.
                        reloadTask = new Runnable() {
                            @Override
                            public void run() {
                                ScriptRegistry.runScriptsFor(webView, url);
                                reloadTask = null;
                            }
                        };
                        if (webView != null) {
                            webView.postDelayed(reloadTask, 3000);
                        }
                    }
                    helper.injectInto(view);
                    publishUrlState(view.getUrl());
                    cancelLoading();
                }
            }
        });
        helper = new JsInjector(activity, webView, new JsBridge.Listener() {
            @Override
            public void onAction() {
                onScreensChanged();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);

        // Posted so the load starts after this method has returned the view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(startUrl);
            }
        });
        return rootView;
    }

    /**
     * Non-null while a script run is pending, which blocks both clients from scheduling another.
     */
    Runnable reloadTask = null;

    /**
     * consumeBackPress reads and resets its redirectCount.
     */
    private final InterceptingWebViewClient pageClient = new InterceptingWebViewClient() {

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            helper.injectInto(view);
            publishUrlState(url);
            cancelLoading();

            // Run the page scripts once, a short while after loading
            if (reloadTask == null) {
                reloadTask = new Runnable() {
                    @Override
                    public void run() {
                        ScriptRegistry.runScriptsFor(webView, url);
                        reloadTask = null;
                    }
                };
                if (webView != null) {
                    webView.postDelayed(reloadTask, 3000);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            helper.injectInto(view);
            publishUrlState(url);
            beginLoading();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.error("onReceivedError:" + error.getErrorCode() + "-" + error.getDescription() + " at " + request.getUrl());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.error("onReceivedError:" + errorCode + "-" + description + " at " + failingUrl);
        }
    };

    @Override
    public final boolean consumeBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Step back over the pages reached through redirects
            if (pageClient.redirectCount > 0) {
                while (pageClient.redirectCount > 0) {
                    webView.goBack();
                    pageClient.decrementRedirects();
                }
                pageClient.redirectCount = 0;
            }
            publishUrlState(webView.getUrl());
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            publishUrlState(webView.getUrl());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoading();
        // Posts NO_URL so views stop showing this page's URL while the fragment is paused.
        EventBus.getDefault().post(new PageStateEvent(PageStateEvent.Kind.NO_URL, ""));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.removeCallbacks(reloadTask);
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            rootView.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void onScreensChanged() {
        // Run on the UI thread so the toast can be shown from the JS bridge listener as well as
        // from the event handler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.ready_to_play_on_tv, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe
    public void onEvent(PlayOnTvEvent event) {
        if (webView != null && (HexlinkController.getInstance().checkAppsInstalled(true, "bravoro.sbrc.services", "bravoro.sbrc.player"))) {
            AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ClickPlayOnTv", "ClickOnCastButton");
            HexlinkController.getSbrcClient().requestMedia(webView.getUrl());
            onScreensChanged();
        }
    }

    public static class PlayOnTvEvent {

    }

    /**
     * WITH_URL is posted only when the fragment is visible and urlFilter matches the URL; every
     * other case posts NO_URL with an empty string.
     */
    private void publishUrlState(String url) {
        if (isVisible() && urlFilter.matches(url)) {
            EventBus.getDefault().post(new PageStateEvent(PageStateEvent.Kind.WITH_URL, url));
        } else {
            EventBus.getDefault().post(new PageStateEvent(PageStateEvent.Kind.NO_URL, ""));
        }
    }

}
