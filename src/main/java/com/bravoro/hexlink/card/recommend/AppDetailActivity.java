/*
 * Shows one store app's name, size, description, version, icon and screenshots, plus an action
 * button whose label and colours follow the app's install state. onCreate takes the package name
 * from the "INTENT_APK_PKG" extra, looks it up in MarketAppRegistry and closes the screen if it is
 * not there. While started, the activity is registered on the default EventBus, and each
 * AppStateChanged redraws the button and progress display through refreshButton and adds any
 * missing screenshot views. Tapping the action button calls launchOrInstall on the app.
 */
package com.bravoro.hexlink.card.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.layout.LayoutStyle;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Detail screen for one store app, looked up by package name among the apps the stores listed.
 */
public class AppDetailActivity extends Activity {

	private RelativeLayout bottomBar;
	private TextView titleView;
	private TextView descriptionView;
	private TextView versionView;
	private ImageView iconView;
	private LinearLayout screenshotLayout;
	private HorizontalScrollView screenshotScroll;
	private MarketApp app;
	Activity activity;
	private TextView progressText;
	private ProgressBar progressBar;
	private Button actionButton;
	private LayoutStyle.ColorScheme theme = LayoutStyle.ColorScheme.black;
	/**
	 * Read once when the activity is constructed; dpToPx scales every screenshot size by it.
	 */
	private float density = ScreenConfig.ScreenMetrics.density;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_zte_detail);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		screenshotLayout = (LinearLayout) findViewById(R.id.zte_detail_screenshot);
		screenshotScroll = (HorizontalScrollView)findViewById(R.id.zte_detail_screenshot_scroll);
		screenshotScroll.setVerticalScrollBarEnabled(false);
		screenshotScroll.setHorizontalScrollBarEnabled(false);
		
		bottomBar = (RelativeLayout) this.findViewById(R.id.return_bar);
		LayoutStyle.applyTheme(this, theme);

		bottomBar.setOnClickListener(new BottomBarClickListener(this));

		Intent intent = getIntent();
		String pkg = intent.getStringExtra("INTENT_APK_PKG");
		app = MarketAppRegistry.get(pkg);
		// Returning here leaves every detail view unbound, so nothing below runs for an unknown
		// package.
		if (app == null) {
			Logger.d("zte", "initialize errro: app not found in data:" + pkg);
			finish();
			return;
		}
		
		titleView = (TextView) findViewById(R.id.zte_detail_title);
		descriptionView = (TextView) findViewById(R.id.zte_detail_description);
		versionView = (TextView) findViewById(R.id.zte_detail_version);
		iconView = (ImageView) findViewById(R.id.zte_detail_icon);
		
		progressText = (TextView) findViewById(R.id.zte_card_get_progress);
		progressBar = (ProgressBar) findViewById(R.id.zte_card_get_progress_bar);
		actionButton = (Button) findViewById(R.id.zte_card_get);

		titleView.setText(app.displayName);
		// Size goes on the first line and the description on the second; a null description leaves
		// the second line empty.
		descriptionView.setText(app.size + "\n" + (app.description == null ? "" : app.description));
		versionView.setText(String.valueOf(app.versionCode));

		ImageLoader.getInstance().displayImage(app.iconUrl, iconView);
		
		refreshButton();
		
		// Screenshot views are added only when their count differs from the number of screenshot
		// addresses.
		if(screenshotLayout.getChildCount() != app.getScreenshotUrls().size()) {
			updateScreenshots();
		}
		LayoutStyle.applyTheme(this, theme);
	}

	/**
	 * Walks the address list while holding its lock and reuses the child view at each index,
	 * creating it when absent; with 2 children and 4 addresses, indexes 0 and 1 are kept and 2 and
	 * 3 are appended.
	 */
	private void updateScreenshots() {
		synchronized (app.getScreenshotUrls()) {
			Logger.d("ztes", "updateScreenshot bitmap size" + app.getScreenshotUrls().size());
			for (int i = 0; i < app.getScreenshotUrls().size(); i++) {
				View view = screenshotLayout.getChildAt(i);
				parseScreenShotView(i, view);
			}
		}
	}

	/**
	 * A null view becomes a new 300×169 dp image with 16 dp left padding, loaded from the address
	 * and appended to the end of the strip; an existing view is returned without reloading its
	 * image.
	 */
	private View parseScreenShotView(int index, View v) {
		Logger.d("ztes", "parseScreenShotView" + index);
		String bitmap = app.getScreenshotUrls().get(index);
		if (v == null) {
			int leftPadding = dpToPx(16);
			int height = dpToPx(169);
			int width = dpToPx(300);
			v = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			ImageLoader.getInstance().displayImage(bitmap, (ImageView) v);
			((ImageView)v).setScaleType(ScaleType.FIT_XY);
			v.setPadding(leftPadding, 0, 0, 0);
			screenshotLayout.addView(v, params);
		}
		return v;
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	public void doReturn(View v) {
		this.finish();
	}

	/**
	 * Text colour starts gray and turns white only for the green install and update buttons; the
	 * Installing case swaps the description for the progress text and bar.
	 */
	private void refreshButton() {
		int buttonBg;
		int text;
		int textColor = 0xFF666666;
		
		switch (app.state) {
		case NoInstalled:
			showDescription();
			text = R.string.zte_card_button_install;
			buttonBg = R.drawable.zte_card_green_button_bg;
			textColor = 0xFFFFFFFF;
			break;
		case Installing:
			descriptionView.setVisibility(View.INVISIBLE);
			progressText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			InstallProgressWrapper progress = app.installProgress;
			// With no progress data yet, a placeholder message and an empty bar are shown.
			if (progress == null) {
				progressText.setText(R.string.zte_card_installing_nodata);
				progressBar.setProgress(0);
				text = R.string.zte_card_button_installing;
				buttonBg = R.drawable.zte_card_gray_button_bg;
				break;
			}
			switch (app.installProgress.status) {
			case kDownloading:
				// Float division avoids integer truncation: 5,242,880 of 20,971,520 bytes gives
				// 25, and the text reads "5.0MB/20.0MB".
				int progressValue = (int) (100 * (float) progress.downloaded / (float) progress.totalSize);
				progressBar.setProgress(progressValue);
				float downloaded = ((float) progress.downloaded / (float) (1024 * 1024));
				float total = ((float) progress.totalSize / (float) (1024 * 1024));
				// String.format uses the default locale, so the decimal separator may be a comma.
				String progressString = String.format("%.1fMB/%.1fMB", downloaded, total);
				progressText.setText(progressString);
				text = R.string.zte_card_button_installing;
				buttonBg = R.drawable.zte_card_gray_button_bg;
				break;
			case kInstalling:
			// These statuses change only the button; the progress text and bar keep their last
			// values.
			case kFinished:
			default:
				text = R.string.zte_card_button_installing;
				buttonBg = R.drawable.zte_card_gray_button_bg;
				break;
			}
			break;
		case NotLatest:
			showDescription();
			text = R.string.zte_card_button_update;
			buttonBg = R.drawable.zte_card_green_button_bg;
			textColor = 0xFFFFFFFF;
			break;
		case Installed:
			showDescription();
			text = R.string.zte_card_button_open;
			buttonBg = R.drawable.zte_card_gray_button_bg;
			break;
		// Unlisted states leave the description and progress views as they were.
		default:
			text = R.string.zte_card_button_default;
			buttonBg = R.drawable.zte_card_gray_button_bg;
			break;
		}
		actionButton.setText(text);
		actionButton.setBackgroundResource(buttonBg);
		actionButton.setTextColor(textColor);
	}

	private void showDescription() {
		descriptionView.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void onClickGet(View v) {
		app.launchOrInstall();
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
		// Registering in onStart and unregistering in onStop limits state events to the time the
		// screen is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppStateChanged e) {
		LayoutStyle.applyTheme(this, theme);
		Logger.d("ztes", "onRefreshNotify");
		refreshButton();
		if(screenshotLayout.getChildCount() != app.getScreenshotUrls().size()){
			updateScreenshots();
		}
		else {
			Logger.d("ztes", "onRefreshNotify: " + screenshotLayout.getChildCount() + " ? " + app.getScreenshotUrls().size());
		}
	}

	private int dpToPx(int dp) {
		// Truncates toward zero: at density 1.5, 169 dp gives 253.5 and becomes 253.
		return (int) ((float)dp * density);
	}
}
