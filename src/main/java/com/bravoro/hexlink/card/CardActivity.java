package com.bravoro.hexlink.card;

import android.os.Bundle;

/**
 * A card that builds its views in initViews and fills them in loadContent, both when created.
 */
public abstract class CardActivity extends BaseCard {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initViews();
		loadContent();
	}

	public abstract void initViews();

	public abstract void loadContent();
}
