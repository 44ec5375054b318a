/*
 * Shows one group of the shared store catalogue as a swipeable pager with a scrolling row of text
 * tabs above it. onCreate reads the store type and starting tab from the intent extras, picks that
 * group from ZTERecommendCard.appCategories, builds the tabs and pager in setupTabs, then selects
 * the starting page. Each page change recolours the tabs and scrolls the strip, and while the
 * activity is started, provider events refresh the current page.
 */
package com.bravoro.hexlink.card.recommend;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.layout.LayoutStyle;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;
import com.bravoro.hexlink.store.StoreProvider;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStoreActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	FragmentActivity activity;
	private int storeType = 0;
	private RelativeLayout bottomBar;

	private TextView titleView;

	private MarketCategoryGroup category;

	private LayoutStyle.ColorScheme theme = LayoutStyle.ColorScheme.black;
	private AppStorePagerAdapter adapter;
	ViewPager pager;
	private HorizontalScrollView tabScroll;
	private LinearLayout tabContainer;
	private float density = ScreenConfig.ScreenMetrics.density;
	private long lastRefresh = 0;

	public final void doReturn(View v) {
		this.finish();
	}

	/**
	 * Builds one tab per category in the group and tags each tab with its index for
	 * TabClickListener; up to 3 pages on each side of the current one are kept alive.
	 */
	private final void setupTabs() {
		pager = (ViewPager) this.findViewById(R.id.app_store_view_pager);
		adapter = new AppStorePagerAdapter(this, getSupportFragmentManager(), storeType);
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(3);
		pager.addOnPageChangeListener(this);
		tabContainer = (LinearLayout) this.findViewById(R.id.app_store_tab_container);
		tabContainer.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Horizontal tab padding of 16 dp converted to pixels.
		int he = (int) (16 * density);
		for (int i = 0; i < category.categories.size(); i++) {
			TextView tab = new TextView(this);
			String s = category.categories.get(i).title;
			tab.setText(s);
			tab.setTag(Integer.valueOf(i));
			tab.setPadding(he, 0, he, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER_VERTICAL);
			tab.setOnClickListener(new TabClickListener(this));
			tabContainer.addView(tab, params);
		}
	}

	/**
	 * Needs a tab at the pager's current index, so setupTabs must have run; the selected tab turns
	 * blue, the rest gray, and the strip scrolls to the selected tab's left edge.
	 */
	private final void updateTabColors() {
		int current = pager.getCurrentItem();
		for (int j = 0; j < tabContainer.getChildCount(); j++) {
			int color = (j == current) ? 0xFF2196F3 : 0xFF999999;
			((TextView) tabContainer.getChildAt(j)).setTextColor(color);
		}
		tabScroll.smoothScrollTo((int) tabContainer.getChildAt(current).getX(), 0);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		activity = this;
		requestWindowFeature(1);
		setContentView(R.layout.card_app_store);
		super.onCreate(savedInstanceState);
		// storeType is still 0 here, so this picks group 0; it is replaced once the extras are
		// read.
		category = ZTERecommendCard.appCategories.getCategoryGroups().get(storeType);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		titleView = (TextView) this.findViewById(R.id.app_store_title_view);
		tabScroll = (HorizontalScrollView) findViewById(R.id.app_store_tab_scroll);
		tabScroll.setVerticalScrollBarEnabled(false);
		tabScroll.setHorizontalScrollBarEnabled(false);

		Bundle exrras = getIntent().getExtras();
		// getExtras must be present; a missing position key reads as 0, the first tab.
		storeType = exrras.getInt("APP_STORE_EXTRAS_TYPE");
		int tabPosition = exrras.getInt("APP_STORE_EXTRAS_POSITION");
		category = ZTERecommendCard.appCategories.getCategoryGroups().get(storeType);

		titleView.setText(category.title);
		Logger.d("zte", "customizeType type:" + storeType);

		setupTabs();
		pager.setCurrentItem(tabPosition, true);
		// Called directly because selecting the page that is already current need not trigger
		// onPageSelected.
		updateTabColors();
		
		bottomBar = (RelativeLayout) this.findViewById(R.id.return_bar);
		LayoutStyle.applyTheme(this, theme);
		bottomBar.setOnClickListener(new StoreBottomBarClickListener(this));
		
		LayoutStyle.applyTheme(this, theme);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StoreProvider.ProviderEvent e) {
		LayoutStyle.applyTheme(this, theme);
		Logger.d("ztei", "AppStoreActivity->onRefreshNotify");
		// refresh the current page at most once every 3 seconds
		long curTime = System.currentTimeMillis();
		// lastRefresh starts at 0, so the first event always refreshes; with events at 0, 1 and 4
		// seconds, only those at 0 and 4 refresh, and skipped events are not replayed.
		if (curTime - lastRefresh > 3000) {
			adapter.refreshPage(pager.getCurrentItem());
			lastRefresh = System.currentTimeMillis();
		}
	}

	@Override
	public final void onPageSelected(int position) {
		updateTabColors();
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration runs from onStart to onStop, so provider events arrive only while the
		// activity is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
