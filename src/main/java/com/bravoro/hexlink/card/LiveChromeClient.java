package com.bravoro.hexlink.card;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the live card's page load on its progress bar.
 */
final class LiveChromeClient extends WebChromeClient {
	final LiveCard card;

	LiveChromeClient(LiveCard card) {
		this.card = card;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		card.progressBar.setProgress(progress);
		card.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}
}
