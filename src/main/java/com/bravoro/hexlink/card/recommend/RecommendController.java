package com.bravoro.hexlink.card.recommend;

import android.app.Activity;
import android.widget.LinearLayout;

import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.store.ProviderRegistry;

/**
 * The recommended apps (the recommend_application store) in the recommend card's list.
 */
final class RecommendController extends ContentLoader {
	RecommendController(Activity activity, LinearLayout layout) {
		super(activity, layout, ProviderRegistry.getInstance().getProvider(PageTag.recommend_application));
	}
}
