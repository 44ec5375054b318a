/*
 * Full-screen web card for a video site chosen by the static site field. Site 9 shows the bestv
 * page without the cast panel, and any other site shows the video portal with it. Page state is
 * kept in statics across instances. For most sites a WebView Bundle is saved on pause and restored
 * on create. For site 9 only the last URL is kept, and onResume returns to the bestv home if that
 * URL left the bestv path. setSite drops the Bundle when the site changes. Casting a matching page
 * while a device is connected either sends a parse-service address to the TV or starts a
 * UrlParseThread.
 */
package com.bravoro.hexlink.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.webkit.WebView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.jsbridge.RegexFilter;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.card.custom.CustomCardController;
import com.bravoro.hexlink.layout.LayoutStyle;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.util.browser.BrowserWebViewClient;

import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCard extends BaseCard {

	Activity activity;
	private WebView webView;
	ProgressBar progressBar;
	ImageView backIcon, forwardIcon;
	private TextView titleView;
	/**
	 * Rewritten in onCreate for the current site; the Home button loads it.
	 */
	private static String portalUrl = "https://api.tvcast.example/app/video-portal.html";
	/**
	 * After a pause on site 9, this holds the last page, which the next onCreate loads.
	 */
	private static String bestvUrl = "https://api.tvcast.example/bestv/index.html";
	/**
	 * The value 9 selects bestv; setSite changes it and clears the saved state.
	 */
	static short site = 0;

	/**
	 * Written only on pauses where site is not 9.
	 */
	private static Bundle savedState = null;

	private RelativeLayout castPanel;

	private final BrowserWebViewClient webClient;
	/**
	 * Decides which page URLs may be cast.
	 */
	final RegexFilter urlMatcher;

	public VideoCard() {
		LayoutStyle.ColorScheme colorTheme = LayoutStyle.ColorScheme.black;
		urlMatcher = new RegexFilter();
		webClient = new VideoWebViewClient(this, this);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_card);

		super.onCreate(savedInstanceState);
		activity = this;
		Window curWindow = getWindow();
		// hide status bar
		curWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		titleView = (TextView) findViewById(R.id.video_title);
		webView = (WebView) findViewById(R.id.webView_live);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new VideoChromeClient(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);

		backIcon = (ImageView) findViewById(R.id.video_back_icon);
		forwardIcon = (ImageView) findViewById(R.id.video_forward_icon);
		progressBar = (ProgressBar) findViewById(R.id.progress_live);
		castPanel = (RelativeLayout) findViewById(R.id.video_cast);
		// The cast button starts grey at half alpha until updateCastButton(true) is called.
		updateCastButton(false);
		customController = new CustomCardController(this, webView, new VideoCardCallback(this));

		AnalyticsReporter.sendEventWithLabel("ContentCard", "EnterCard", "Youku");

		if (VideoCard.site == 9) {
			portalUrl = "https://api.tvcast.example/bestv/index.html";
			titleView.setText(R.string.bestv);
			castPanel.setVisibility(View.GONE);
		} else {
			portalUrl = "https://api.tvcast.example/app/video-portal.html";
			titleView.setText(R.string.youku);
			castPanel.setVisibility(View.VISIBLE);
		}

		// With no saved Bundle, site 9 loads its remembered URL and other sites load the portal.
		if (null == savedState) {
			if (site == 9) {
				webView.loadUrl(bestvUrl);
			} else {
				webView.loadUrl(portalUrl);
			}
		} else {
			webView.restoreState(savedState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Site 9 remembers only the current URL instead of the full WebView state.
		if (VideoCard.site != 9) {
			if (null == savedState) {
				savedState = new Bundle();
			}
			webView.saveState(savedState);
		} else {
			bestvUrl = webView.getUrl();
		}
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		webView.onResume();
		if (VideoCard.site == 9 && !bestvUrl.startsWith("https://api.tvcast.example/bestv")) {
			webView.loadUrl("https://api.tvcast.example/bestv/index.html");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((KeyEvent.KEYCODE_BACK == keyCode) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With no history, the back button only refreshes the arrow states.
	 */
	public final void onClickBack(View v) {
		AnalyticsReporter.sendEvent("ContentYouku", "ClickBackInVideoCard");
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			updateNavigation();
		}
	}

	public final void onClickForward(View v) {
		AnalyticsReporter.sendEvent("ContentYouku", "ClickForwardInVideoCard");
		if (webView.canGoForward()) {
			webView.goForward();
		} else {
			updateNavigation();
		}
	}

	public final void onClickCast(View v) {
		AnalyticsReporter.sendEvent("ContentYouku", "ClickPlayOnTv");
		String originUrl = webView.getUrl();
		// Casting needs a connected device and a page URL that the filter accepts.
		if (null != HexlinkController.getInstance().getConnectedDevice() && urlMatcher.matches(originUrl)) {
			showTip(activity, true);
			// Devices that can parse URLs (with the TV helper and player) get the parse-service
			// address and the card closes. Otherwise a UrlParseThread handles the address.
			if (HexlinkController.getInstance().checkAppsInstalled(false, "bravoro.sbrc.services", "bravoro.sbrc.player")) {
				// The page URL is placed as-is in the parse service's url parameter.
				String data = "https://videoparse.example/parse/?url=" + originUrl;
				HexlinkController.sendLaunchRequest(data);
				exitCard();
			} else {
				UrlParseThread parseThread = new UrlParseThread(this, originUrl);
				parseThread.start();
			}
		}
	}

	public final void onClickHome(View v) {
		AnalyticsReporter.sendEvent("ContentYouku", "ClickHomeInVideoCard");
		webView.loadUrl(portalUrl);
	}

	public final void onClickRefresh(View v) {
		AnalyticsReporter.sendEvent("ContentYouku", "ClickRefreshInVideoCard");
		webView.reload();
	}

	/**
	 * Shows the prompt dialog only when tvConnected is false: cancelable, untitled, with a
	 * transparent background and the reconnect text.
	 */
	public static final void showTip(Context ctx, boolean tvConnected) {
		if (!tvConnected) {
			final Dialog dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_prompt_cast);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			TextView text = (TextView) dialog.findViewById(R.id.camera_dialogtxt);
			dialog.setCancelable(true);
			if (tvConnected) {
				text.setText(R.string.sending_request_to_tv);
				Timer timer = new Timer();
				timer.schedule(new DialogDismissTask(dialog), 2000);
			} else {
				text.setText(R.string.reconncet_camera);
			}
			dialog.show();
		}
	}

	/**
	 * Sends the given URL to the TV as a launch request.
	 */
	final void castUrl(String url) {
		HexlinkController.sendLaunchRequest(url);
	}

	@Deprecated
	final static String decodeUrl(String originUrl) {
		String url = "https://videoparse.example/decode/?url=" + originUrl;
		String result = "";
		try {
			result = HttpUtils.fetchText(url);
		} catch (IOException e) {
			Logger.debug("translateUrl", e.toString());
		} catch (InterruptedException e) {
			Logger.debug("translateUrl", e.toString());
		} catch (ExecutionException e) {
			Logger.debug("translateUrl", e.toString());
		}

		return result;
	}

	@Override
	public final void onCardRefresh() {
		this.updateNavigation();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
		// Clearing activity after destruction makes a later updateNavigation return early.
		activity = null;
	}

	/**
	 * Reads the WebView's back and forward state on the calling thread, then hands both values to
	 * NavigationStateUpdater on the UI thread. Before onCreate or after onDestroy it only logs.
	 */
	final void updateNavigation() throws NullPointerException {
		if (null == activity) {
			Logger.info("refresh Navigation too early!");
			return;
		}
		final boolean newBackState = webView.canGoBack();
		final boolean newForwardState = webView.canGoForward();
		activity.runOnUiThread(new NavigationStateUpdater(this, newBackState, newForwardState));
	}

	/**
	 * \brief set site; the saved page state is dropped only when the site changes
	 * 
	 * \param newSite site to show
	 */
	public static final void setSite(short newSite) {
		// Setting the same site again keeps the saved page state.
		if (VideoCard.site != newSite) {
			VideoCard.savedState = null;
			VideoCard.site = newSite;
		}
	}

	final void updateCastButton(boolean available) {
		int id;
		float alpha;
		// Available shows the coloured icon at full alpha; otherwise the grey icon at 0.5 alpha.
		if (available) {
			id = R.drawable.ic_google_vertical;
			alpha = 1f;
		} else {
			id = R.drawable.ic_google_gray_index;
			alpha = 0.5f;
		}
		castPanel.setBackgroundResource(id);
		castPanel.setAlpha(alpha);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppStateChanged event) {
		Logger.debug("jsi", "onEventMainThread :" + event.packageName);
		this.customController.getJsInterface().onAppOperation(event);
	}
	
	/**
	 * Set in onCreate; the app-state handler goes through it to reach the page's JavaScript
	 * interface.
	 */
	CustomCardController customController;
}
