package com.bravoro.hexlink.card;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a recent app opens it on the TV.
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {
	final AppManagerCard card;

	AppItemClickListener(AppManagerCard card) {
		this.card = card;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		card.launchApp(card.appAdapter.getAppInfo(position));
	}
}
