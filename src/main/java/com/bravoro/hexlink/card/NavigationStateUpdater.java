package com.bravoro.hexlink.card;

/**
 * Dims the video card's back and forward arrows when there is no page to go to.
 */
final class NavigationStateUpdater implements Runnable {
	final VideoCard card;
	final boolean back;
	final boolean forward;

	NavigationStateUpdater(VideoCard card, boolean back, boolean forward) {
		this.card = card;
		this.back = back;
		this.forward = forward;
	}

	@Override
	public void run() {
		card.backIcon.setAlpha(back ? 1f : 0.3f);
		card.forwardIcon.setAlpha(forward ? 1f : 0.3f);
	}
}
