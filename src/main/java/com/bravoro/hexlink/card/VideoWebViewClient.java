package com.bravoro.hexlink.card;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.bravoro.hexlink.util.browser.BrowserWebViewClient;

/**
 * The video card's page client: the cast button is live only on pages the synced video patterns
 * match.
 */
final class VideoWebViewClient extends BrowserWebViewClient {
	final VideoCard card;

	VideoWebViewClient(VideoCard card, VideoCard activity) {
		super(activity, new VideoCardCallback(card));
		this.card = card;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		card.updateCastButton(card.urlMatcher.matches(url));
	}
}
