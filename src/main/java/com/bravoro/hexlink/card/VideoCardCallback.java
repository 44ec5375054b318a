package com.bravoro.hexlink.card;

import com.bravoro.hexlink.card.custom.CustomCardBridge.CustomCardCallback;

/**
 * After each page load the video card's back and forward arrows follow the page history.
 */
final class VideoCardCallback implements CustomCardCallback {
	final VideoCard card;

	VideoCardCallback(VideoCard card) {
		this.card = card;
	}

	@Override
	public void onPageLoaded() {
		card.updateNavigation();
	}
}
