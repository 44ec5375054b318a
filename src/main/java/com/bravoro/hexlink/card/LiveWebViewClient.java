package com.bravoro.hexlink.card;

import com.bravoro.hexlink.card.custom.CustomCardBridge.CustomCardCallback;
import com.bravoro.hexlink.util.browser.BrowserWebViewClient;

/**
 * The live card's page client.
 */
final class LiveWebViewClient extends BrowserWebViewClient {
	LiveWebViewClient(LiveCard card, CustomCardCallback callback) {
		super(card, callback);
	}
}
