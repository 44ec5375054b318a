/*
 * Shows a full-screen web page whose address the user can edit, remembering the last typed address
 * across launches. onCreate wires the web view to a BrowserWebViewClient, a CustomWebChromeClient
 * and a CustomCardController, then loads the address stored under "LastUrl" in the private
 * "hexlink" preferences and copies it into the reload field. refreshPage, bound to a view click,
 * reads that field back and either reloads or loads and saves the new address.
 */
package com.bravoro.hexlink.card.custom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.card.BaseCard;
import com.bravoro.hexlink.card.custom.CustomCardBridge.CustomCardCallback;
import com.bravoro.hexlink.util.browser.BrowserWebViewClient;

public class CustomWebCard extends BaseCard implements CustomCardCallback {

	WebView webView;
	CustomCardController pageHelper;
	private BrowserWebViewClient webViewClient = new BrowserWebViewClient(this, this);
	private Activity activity;
	/**
	 * Static, so every instance shares it; onCreate overwrites it from preferences each time.
	 */
	private static String lastUrl = "";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_custom_web);
		super.onCreate(savedInstanceState);
		activity = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webView = (WebView) findViewById(R.id.web_content);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new CustomWebChromeClient(this));

		pageHelper = new CustomCardController(this, webView, this);

		SharedPreferences settings = activity.getSharedPreferences("hexlink",
				Context.MODE_PRIVATE);
		// The default address is used only until refreshPage has saved one.
		lastUrl = settings.getString("LastUrl", "http://dev.example/docs/card.html");
		webView.loadUrl(lastUrl);
		EditText edit = (EditText) findViewById(R.id.textReload);
		edit.setText(lastUrl);
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down before the activity's own destroy runs.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the page has history; otherwise the card's normal back
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPageError() {
	}

	@Override
	public final void onPageLoaded() {
	}

	public final void refreshPage(View view) {
		EditText edit = (EditText) findViewById(R.id.textReload);
		// All spaces are stripped, so an entry of only spaces counts as empty and just reloads the
		// current page without saving anything.
		String urlString = edit.getText().toString().replace(" ", "");
		if ("".equals(urlString)) {
			webView.reload();
		} else {
			webView.loadUrl(urlString);
			SharedPreferences settings = activity.getSharedPreferences(
					"hexlink", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("LastUrl", urlString);
			// commit writes synchronously, so the next onCreate reads the new address.
			editor.commit();
		}
	}
}
