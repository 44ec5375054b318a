package com.bravoro.hexlink.util.browser;

import android.app.Activity;
import android.webkit.WebView;

import com.bravoro.hexlink.card.custom.CustomCardBridge.CustomCardCallback;
import com.bravoro.hexlink.card.custom.CustomCardController;
import com.bravoro.hexlink.jsbridge.InterceptingWebViewClient;

/**
 * The cards' page client: the app's intercepting client that also gives each loaded page the
 * card's script bridge and tells the card how the load ended.
 */
public class BrowserWebViewClient extends InterceptingWebViewClient {
	protected final Activity activity;
	protected final CustomCardCallback callback;

	public BrowserWebViewClient(Activity activity, CustomCardCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// CustomCardController puts itself in the web view's tag.
		if (view.getTag() instanceof CustomCardController) {
			((CustomCardController) view.getTag()).inject();
		}
		callback.onPageLoaded();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		callback.onPageError();
	}
}
