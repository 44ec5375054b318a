package com.bravoro.hexlink.card;

import android.view.View;

/**
 * A tab of the local cast card shows its page; the tab's tag is the page index.
 */
final class TabClickListener implements View.OnClickListener {
	final DlnaCard card;

	TabClickListener(DlnaCard card) {
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		card.viewPager.setCurrentItem((Integer) v.getTag());
	}
}
