package com.bravoro.hexlink.card;

import android.text.TextUtils;

/**
 * For TVs that cannot parse a video page themselves: the parse service turns the page address into
 * the video's address, which goes to the TV.
 */
final class UrlParseThread extends Thread {
	final VideoCard card;
	final String pageUrl;

	UrlParseThread(VideoCard card, String pageUrl) {
		this.card = card;
		this.pageUrl = pageUrl;
	}

	@Override
	public void run() {
		String videoUrl = VideoCard.decodeUrl(pageUrl);
		if (!TextUtils.isEmpty(videoUrl)) {
			card.castUrl(videoUrl);
		}
	}
}
