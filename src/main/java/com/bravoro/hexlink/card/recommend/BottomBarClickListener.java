package com.bravoro.hexlink.card.recommend;

import android.view.View;

/**
 * The detail screen's return bar.
 */
final class BottomBarClickListener implements View.OnClickListener {
	final AppDetailActivity activity;

	BottomBarClickListener(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.doReturn(v);
	}
}
