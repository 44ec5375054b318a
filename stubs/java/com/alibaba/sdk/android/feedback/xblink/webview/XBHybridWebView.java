package com.alibaba.sdk.android.feedback.xblink.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the Alibaba feedback SDK's chat web view (see FeedbackAPI): a plain WebView.
 */
public class XBHybridWebView extends WebView {
    public XBHybridWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
