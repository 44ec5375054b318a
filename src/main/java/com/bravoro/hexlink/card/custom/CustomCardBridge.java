package com.bravoro.hexlink.card.custom;

import android.webkit.WebView;

import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;

/**
 * Passes app events on to the page in a card, which handles them in its onAppOperation function.
 */
public final class CustomCardBridge {
	private final WebView webView;

	CustomCardBridge(WebView webView) {
		this.webView = webView;
	}

	/**
	 * Calls the page's onAppOperation(packageName, state) when the page has one; the state is the
	 * app's install state or "" for an app the store does not know.
	 */
	public final void onAppOperation(AppStateChanged event) {
		MarketApp app = MarketAppRegistry.get(event.packageName);
		String state = app == null ? "" : String.valueOf(app.state);
		webView.loadUrl("javascript:if(window.onAppOperation){onAppOperation('" + event.packageName + "','" + state + "');}");
	}

	/**
	 * How a card hears about its page loads.
	 */
	public interface CustomCardCallback {
		default void onPageError() {
		}

		default void onPageLoaded() {
		}
	}
}
