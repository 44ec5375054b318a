package com.bravoro.hexlink.card;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the video card's page load on its progress bar.
 */
final class VideoChromeClient extends WebChromeClient {
	final VideoCard card;

	VideoChromeClient(VideoCard card) {
		this.card = card;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		card.progressBar.setProgress(progress);
		card.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}
}
