/*
 * Full-screen card that hosts a WebView with JavaScript and DOM storage on. It opens the first
 * registered custom card's URL, or a built-in home URL if none is available. The WebView state is
 * saved into a static Bundle on pause and restored on the next onCreate, so the page is kept when
 * the card is reopened in the same process. Back walks the web history first, and app-state events
 * from the bus go to the custom card's JavaScript interface.
 */
package com.bravoro.hexlink.card;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.webkit.WebView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.card.custom.CustomCardBridge.CustomCardCallback;
import com.bravoro.hexlink.card.custom.CustomCardController;
import com.bravoro.hexlink.card.custom.CustomCardRegistry;
import com.bravoro.hexlink.layout.LayoutStyle;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.util.browser.BrowserWebViewClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveCard extends BaseCard implements CustomCardCallback {

	private WebView webView;
	ProgressBar progressBar;
	/**
	 * Default start page, replaced in onCreate by the first custom card's URL when the registry
	 * has one.
	 */
	private String homeUrl = "https://api.tvcast.example/live/index";
	/**
	 * Shared by every instance; null until the first pause.
	 */
	private static Bundle savedState = null;
	CustomCardController customController;

	private final BrowserWebViewClient webClient;
	
	public LiveCard() {
		LayoutStyle.ColorScheme colorTheme = LayoutStyle.ColorScheme.black;
		// The card acts both as the client's owner and as its custom-card callback.
		webClient = new LiveWebViewClient(this, this);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_card);

		super.onCreate(savedInstanceState);
		// If get(0) throws because the registry is empty or unloaded, the registry is loaded and
		// this creation keeps the default URL.
		try {
			homeUrl = CustomCardRegistry.cards.get(0).url;
		} catch (Exception e) {
			CustomCardRegistry.load();
		}
		Window curWindow = getWindow();
		// hide status bar
		curWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView = (WebView) findViewById(R.id.webView_live);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new LiveChromeClient(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		customController = new CustomCardController(this, webView, this);
		progressBar = (ProgressBar) findViewById(R.id.progress_live);
		(findViewById(R.id.video_back)).setVisibility(View.GONE);
		(findViewById(R.id.video_forward)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.video_title)).setText(R.string.live);

		AnalyticsReporter.sendEventWithLabel("ContentCard", "EnterCard", "Live");

		// The first creation loads the home page; later ones restore the page state saved on
		// pause.
		if (null == savedState) {
			webView.loadUrl(homeUrl);
		} else {
			webView.restoreState(savedState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The same Bundle is reused, and each pause overwrites its contents.
		if (null == savedState) {
			savedState = new Bundle();
		}
		webView.saveState(savedState);
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the page has history; otherwise the default handling runs.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void onClickBack(View v) {
	}

	public final void onClickForward(View v) {
	}

	public final void onClickCast(View v) {
	}

	public final void onClickHome(View v) {
		AnalyticsReporter.sendEvent("ContentYouku", "ClickHomeInLiveCard");
		webView.loadUrl(homeUrl);
	}

	public final void onClickRefresh(View v) {
		AnalyticsReporter.sendEvent("ContentYouku", "ClickRefreshInLiveCard");
		webView.reload();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity finishes its own teardown.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public final void onCardRefresh() {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppStateChanged event) {
		Logger.debug("jsi", "onEventMainThread :" + event.packageName);
		this.customController.getJsInterface().onAppOperation(event);
	}

	@Override
	public final void onCardReset() {
		exitCard();
	}
}
