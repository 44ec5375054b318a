/*
 * Entry card for the store: it fills the content layout through ContentLoader, hides the loading
 * views, and opens AppStoreActivity for the app group or the game group. appCategories is the
 * shared provider for the zte9_appstore page, taken from ProviderRegistry when the class loads.
 * onCreate shows the content at once and starts a provider sync when a first group already exists.
 * onDataChanged calls showContent only while contentShown is false.
 */
package com.bravoro.hexlink.card.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.card.BaseCard;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.store.ProviderRegistry;
import com.bravoro.hexlink.store.StoreProvider;

public class ZTERecommendCard extends BaseCard {

	/**
	 * One catalogue (the ZTE store: group 0 apps, group 1 games) shared across screens;
	 * AppStoreActivity reads it directly.
	 */
	public static final StoreProvider appCategories = ProviderRegistry.getInstance().getProvider(PageTag.zte9_appstore);
	
	private LinearLayout contentLayout;
	private LinearLayout loadingView;
	private ScrollView contentScroll;
	private RelativeLayout loadingOverlay;
	private boolean contentShown = false;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_zte_recommend);
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		findViewById(2131361868);
		findViewById(2131361871);

		loadingOverlay = (RelativeLayout) findViewById(R.id.zte_card_loading_overlay);
		contentScroll = (ScrollView) findViewById(R.id.zte_card_scroll);
		loadingView = (LinearLayout) findViewById(R.id.card_zte_recommend_loading);
		
		showContent();
		
		// 如果已经有数据了，force 一次refreshRecommend
		if (appCategories.getFirstGroup() != null) {
			appCategories.startSync();
		}
	}
	
	/**
	 * Sets contentShown, so onDataChanged does not build the content twice.
	 */
	private final void showContent() {

		loadingView.setVisibility(View.GONE);
		contentLayout = (LinearLayout) findViewById(R.id.zte_card_content);
		new ContentLoader(this, contentLayout);

		contentShown = true;
		contentScroll.setVisibility(View.VISIBLE);
		loadingOverlay.setVisibility(View.GONE);
	}
	
	@Override
	public final void onDataChanged() {
		if (!contentShown)
			showContent();
	}
	
	public final void onClickDummy(View v) {
	}
	
	/**
	 * No position extra is added, so AppStoreActivity reads 0 and opens on its first tab; type 0
	 * selects group 0.
	 */
	public final void onClickApp(View v) {
		Intent intent = new Intent(this, AppStoreActivity.class);
		Bundle exrras = new Bundle();
		exrras.putInt("APP_STORE_EXTRAS_TYPE", 0);
		intent.putExtras(exrras);
		startActivity(intent);
	}

	/**
	 * Type 1 selects group 1 of the shared catalogue.
	 */
	public final void onClickGame(View v) {
		Intent intent = new Intent(this, AppStoreActivity.class);
		Bundle exrras = new Bundle();
		exrras.putInt("APP_STORE_EXTRAS_TYPE", 1);
		intent.putExtras(exrras);
		startActivity(intent);
	}

}
