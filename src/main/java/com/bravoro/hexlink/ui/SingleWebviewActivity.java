/*
 * Shows a web page full screen with zoom and JavaScript on, adding an app version tag to the
 * WebView's user agent. It loads a default FAQ page unless the launching intent carries a URL, in
 * which case it also retitles the screen. Both the back key and the on-screen back handler finish
 * with a slide animation.
 */
package com.bravoro.hexlink.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoro.hexlink.AppInfo;
import com.bravoro.hexlink.BaseActivity;
import com.bravoro.hexlink.R;

public class SingleWebviewActivity extends BaseActivity {
	 
	private WebView webView;	 
	
	 
	boolean loaded = false;
	 
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏程序标题, 隐藏程序全屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, and Android throws if it comes
		// later.
		this.setContentView(R.layout.detail_faq);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		
		String agentSuffix = "Hexlink/" + AppInfo.getVersionName(this);

		ProgressBar loadingProgress = (ProgressBar) findViewById(R.id.web_loading_progress);
		
		webView = (WebView) findViewById(R.id.web_view);
		
		webView.setWebViewClient(new LoadingWebViewClient(this, loadingProgress));
		webView.addJavascriptInterface(loadingProgress, "loading");

		WebSettings settings = webView.getSettings();
		
		// Append user agent suffix
		String ua = settings.getUserAgentString(); // get the system-defined UA
		// The suffix goes after the system string, so pages still see the normal browser agent
		// plus the version tag.
		ua = ua + " " + agentSuffix; // append our suffix
		settings.setUserAgentString(ua); // set the new UA
		
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportZoom(true); 
		settings.setBuiltInZoomControls(true);

		settings.setJavaScriptEnabled(true); // 开启javascript 

		// A missing extra means the activity was opened without a target page.
		String receivedUrl = this.getIntent().getStringExtra("INTENT_RECEIVED_URL");
		if(null == receivedUrl)
		{
			webView.loadUrl("http://www.vendor.example/faq.html");
		}
		else
		{
			TextView title = (TextView) findViewById(R.id.Title_FAQ);
			title.setText(R.string.adaptation_vote_in_settings);
			webView.loadUrl(receivedUrl);
		}
	}
	 
	public final void ClickBack(View v)
	{
		this.closeWithAnimation();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish without an animation does
		// not also run.
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			this.closeWithAnimation();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private final void closeWithAnimation()
	{
		finish();
		// This is called right after finish so that the slide pair replaces the default exit
		// transition.
		overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
	}
	
	@Override
	protected void onDestroy()
	{
		webView.getSettings().setBuiltInZoomControls(true);
		webView.removeAllViews();
		webView.setVisibility(View.GONE);
		webView.destroy();
		super.onDestroy();
	}
}
