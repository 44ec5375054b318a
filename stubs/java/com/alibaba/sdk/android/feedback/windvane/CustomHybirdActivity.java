package com.alibaba.sdk.android.feedback.windvane;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.sdk.android.feedback.xblink.webview.XBHybridWebView;

/**
 * Stand-in for the Alibaba feedback SDK's feedback screen (see FeedbackAPI): a web view for the
 * feedback chat, with no chat service behind it.
 */
public class CustomHybirdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XBHybridWebView webView = new XBHybridWebView(this);
        setContentView(webView);
        webView.loadUrl("about:blank");
    }
}
