package com.bravoro.hexlink.card.custom;

import android.content.Context;
import android.webkit.WebView;

import com.bravoro.hexlink.jsbridge.JsInjector;

/**
 * Gives a card's web view the app's script bridge (jsbridge.JsInjector) and the card's own
 * interface for events the page should hear about.
 */
public final class CustomCardController {
	final WebView webView;
	final JsInjector injector;
	private final CustomCardBridge jsInterface;
	final CustomCardBridge.CustomCardCallback callback;

	public CustomCardController(Context context, WebView webView, CustomCardBridge.CustomCardCallback callback) {
		this.webView = webView;
		this.callback = callback;
		injector = new JsInjector(context, webView, null);
		jsInterface = new CustomCardBridge(webView);
		webView.setTag(this);
	}

	public final CustomCardBridge getJsInterface() {
		return jsInterface;
	}

	/**
	 * Runs the page set-up script; the page client calls it when a page has loaded.
	 */
	public final void inject() {
		injector.injectInto(webView);
	}
}
