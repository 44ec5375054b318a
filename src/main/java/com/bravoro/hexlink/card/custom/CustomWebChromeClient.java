package com.bravoro.hexlink.card.custom;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.bravoro.hexlink.log.Logger;

/**
 * The developer card's chrome client: the page's console goes to the log.
 */
final class CustomWebChromeClient extends WebChromeClient {
	final CustomWebCard card;

	CustomWebChromeClient(CustomWebCard card) {
		this.card = card;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		Logger.debug("card", message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
		return true;
	}
}
