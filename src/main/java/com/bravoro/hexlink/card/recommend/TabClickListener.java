package com.bravoro.hexlink.card.recommend;

import android.view.View;

/**
 * A subcategory tab shows its page; the tab's tag is the page index.
 */
final class TabClickListener implements View.OnClickListener {
	final AppStoreActivity activity;

	TabClickListener(AppStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pager.setCurrentItem((Integer) v.getTag());
	}
}
