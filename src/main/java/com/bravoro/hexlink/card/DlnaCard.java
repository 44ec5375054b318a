/*
 * Shows a full-screen card with three pages in a ViewPager and a scrollable row of text tabs above
 * it, one tab per entry in the tab table. initViews sets up the window, attaches the pager adapter
 * and page listener, and builds one TextView per Tab tagged with its index. It then selects page 0
 * and colours the header. After that, every page selection repaints the header through
 * updateTabSelection, which highlights the tab at the pager's current position and scrolls the
 * header to it.
 */
package com.bravoro.hexlink.card;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.card.dlna.DlnaPagerAdapter;

public class DlnaCard extends CardActivity implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	
	/**
	 * The array order is the header order. updateTabSelection matches header child position to
	 * pager position, so entry i must describe page i.
	 */
	private static final Tab tabs[] = {
		new Tab(0, R.string.local_cast_photos),
		new Tab(1, R.string.local_cast_video),
		new Tab(2, R.string.local_cast_music),
	};
	private HorizontalScrollView headerScroll;
	private LinearLayout tabHost;
	
	/**
	 * Read once when the class loads. The 27 dp tab padding becomes 54 px at density 2.0.
	 */
	static float density = ScreenConfig.ScreenMetrics.density;
	
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
	
	@Override
	public final void initViews() {
		// 跳过标题条
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_dlna);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		viewPager = (ViewPager) findViewById(R.id.appViewPager);
		DlnaPagerAdapter adapter = new DlnaPagerAdapter(this);
		viewPager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one attached instead of recreating
		// them on swipe.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		
		headerScroll = (HorizontalScrollView) findViewById(R.id.pagerScrollHeader);
		headerScroll.setVerticalScrollBarEnabled(false);
		headerScroll.setHorizontalScrollBarEnabled(false);
		tabHost = (LinearLayout) findViewById(R.id.pagerTabHost);
		// Any views from the layout file are dropped, so child positions are exactly the tab
		// positions that updateTabSelection relies on.
		tabHost.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int padding = (int) (27 * density);
		for (Tab tab : tabs) {
			TextView tv = new TextView(this);
			tv.setText(tab.labelRes);
			// The tag carries the tab's page index for the click listener; the label alone does
			// not identify the page.
			tv.setTag(tab.index);
			tv.setPadding(padding, 0, padding, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new TabClickListener(this));
			tabHost.addView(tv, layoutParams);
		}
		
		// Colours are applied directly so the header is right before any page change reaches onPageSelected.
		viewPager.setCurrentItem(0);
		updateTabSelection();
	}

	@Override
	public final void loadContent() {
	}

	/**
	 * Colours the selected tab blue and every other tab grey, then scrolls so the selected tab's
	 * left edge is at the start of the header. The current item must be below the child count, or
	 * getChildAt returns null and the scroll call fails.
	 */
	private final void updateTabSelection() {
		int select = viewPager.getCurrentItem();
		for (int i = 0; i < tabHost.getChildCount(); ++i) {
			int color = i == select ? 0xff2196f3 : 0xff999999;
			TextView tab = (TextView) tabHost.getChildAt(i);
			tab.setTextColor(color);
		}
		headerScroll.smoothScrollTo((int) tabHost.getChildAt(select).getX(), 0);
	}

	@Override
	public final void onPageSelected(int page) {
		updateTabSelection();
	}

	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	static final class Tab {
		final int index;
		final int labelRes;
        
		public Tab(int i, int t) {
			index = i;
			labelRes = t;
		}
	}
}
