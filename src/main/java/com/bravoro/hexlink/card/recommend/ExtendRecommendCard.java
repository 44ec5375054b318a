package com.bravoro.hexlink.card.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.card.CardActivity;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

/**
 * 推荐页面
 */
public class ExtendRecommendCard extends CardActivity {
	RecommendController recommendController; // 推荐列表
	LinearLayout recommendList; // 推荐列表
	TextView appCategoryText, gameCategoryText; // 应用市场分类
	RelativeLayout exceptionLayout; // 例外UI
	ScrollView contentScroll;
	/**
	 * Set only by showRecommendList. It stops loadContent from building a second controller over
	 * the same list container.
	 */
	boolean loaded = false; // 推荐列表是否已加载
	LinearLayout categoryLayout; // 应用市场的分类
	                                                              
	@Override
	public final void onCreate(Bundle saved) {
		super.onCreate(saved);
	}
	
	@Override
	public final void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_recommend_extend);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		appCategoryText = (TextView) findViewById(R.id.catAppText);
		gameCategoryText = (TextView) findViewById(R.id.catGameText);
		exceptionLayout = (RelativeLayout) findViewById(R.id.exceptionUI);
		contentScroll = (ScrollView) findViewById(R.id.scrollContent);
		categoryLayout = (LinearLayout) findViewById(R.id.appstore_category_layout);
		
		showRecommendList();
		AnalyticsReporter.sendScreen("Recommend");
	}
	
	private final void showRecommendList() {
		categoryLayout.setVisibility(View.GONE);
		recommendList = (LinearLayout) findViewById(R.id.appstoreRecommendList);
		// A new controller is created on each call. The guard in loadContent is what keeps this to
		// once.
		recommendController = new RecommendController(this, recommendList);
		loaded = true;
		
		// The scroll content and the exception UI are shown alternately: making one visible hides
		// the other.
		contentScroll.setVisibility(View.VISIBLE);
		exceptionLayout.setVisibility(View.GONE);
	}
	
	@Override
	public final void loadContent() {
        if (!loaded) {
        	showRecommendList();
		}
	}
	
	/**
	 * Empty click handler: taps on views bound to it are consumed with no action.
	 */
	public final void onClickDummy(View view) {
	}
	
	public final void onClickApp(View view) {
		Intent intent = new Intent(ExtendRecommendCard.this, AppStoreActivity.class);
    	Bundle bundle = new Bundle();
        // Type 0 here and 1 in onClickGame is the only difference between the two launches. The
        // key string must match what the receiving activity reads.
        bundle.putInt("APP_STORE_EXTRAS_TYPE", 0);
        intent.putExtras(bundle);
        startActivity(intent);
	}
	
	public final void onClickGame(View view) {
		Intent intent = new Intent(ExtendRecommendCard.this, AppStoreActivity.class);
    	Bundle bundle = new Bundle();
        bundle.putInt("APP_STORE_EXTRAS_TYPE", 1);
        intent.putExtras(bundle);
        startActivity(intent);
	}
}
