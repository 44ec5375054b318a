/*
 * Shows one web page in a full-screen WebView, taking the start URL and an optional title resource
 * from the launching intent. Links stay inside the same WebView, except the feedback address,
 * which opens the feedback screen, and tel: links, which open the dialer. The back key and the
 * back button step through the page history, skipping entries the web client counts as redirects.
 * They close the screen once no history is left.
 */
package com.bravoro.hexlink.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.jsbridge.InterceptingWebViewClient;
import com.bravoro.hexlink.log.Logger;

public class SingleWebViewActivity extends BaseDialogActivity {


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_webview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final String UA = "Hexlink/" + HexlinkController.getAppVersionName(this);
        rootLayout = (ViewGroup) findViewById(R.id.root_single_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_loading_progress);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(webClient);
        WebSettings settings = webView.getSettings();
        // The app tag is appended to the default user agent rather than replacing it, so pages see
        // the normal browser agent followed by Hexlink/ and the app's version name.
        settings.setUserAgentString(settings.getUserAgentString() + " " + UA);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        String startUrl = getIntent().getStringExtra("EXTRA_START_URL");
        // A missing extra gives 0, which is treated as no title, so the layout's own text stays.
        int titleResId = getIntent().getIntExtra("EXTRA_TITLE_RESOURCE_ID", 0);

        if (startUrl != null) {
            webView.loadUrl(startUrl);
        }

        if (titleResId != 0) {
            TextView title = (TextView) findViewById(R.id.text_single_webview_title);
            title.setText(titleResId);
        }

        setTouchListener(R.id.webview_activity_back, null);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key goes through onClickBack, so it walks the web history instead of
            // closing the screen at once.
            onClickBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private WebView webView;

    private final InterceptingWebViewClient webClient = new InterceptingWebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("hexlink://feedback")) {
                FeedbackAPI.openFeedbackActivity(SingleWebViewActivity.this);
            } else {
                // If no app can handle the dial intent, the error is logged and the tel: URL falls
                // through to loadUrl in the WebView.
                if (url.startsWith("tel:")) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse(url));
                        startActivity(callIntent);
                        return true;
                    } catch (ActivityNotFoundException ae) {
                        Logger.error(ae);
                    }
                }
                view.loadUrl(url);
            }
            // Returning true means the WebView never loads a URL on its own here; each load is the
            // explicit loadUrl above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }


    };

    private ProgressBar progressBar;

    private ViewGroup rootLayout;

    @Override
    protected void onDestroy() {
        // The WebView is removed from the root layout before destroy, so it is no longer attached
        // when torn down, and the null check keeps this to one teardown.
        if (webView != null) {
            webView.removeAllViews();
            rootLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClickBack(View clickedView) {

        if (webView.canGoBack()) {
            webView.goBack();

            // After the first step back, one more step is taken for each redirect webClient has
            // counted. decrementRedirects is called until the count is no longer positive, and
            // then the count is reset to zero for the next page.
            if (webClient.redirectCount > 0) {
                while (webClient.redirectCount > 0) {
                    webView.goBack();
                    webClient.decrementRedirects();
                }
                webClient.redirectCount = 0;
            }
        } else {
            finish();
        }
    }




}
