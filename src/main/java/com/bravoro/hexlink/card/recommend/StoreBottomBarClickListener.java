package com.bravoro.hexlink.card.recommend;

import android.view.View;

/**
 * The store screen's return bar.
 */
final class StoreBottomBarClickListener implements View.OnClickListener {
	final AppStoreActivity activity;

	StoreBottomBarClickListener(AppStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.doReturn(v);
	}
}
