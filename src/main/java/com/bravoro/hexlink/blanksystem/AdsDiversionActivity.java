/*
 * Shows a full-screen page of bolded ad steps that the back image closes by finishing the
 * activity.
 */
package com.bravoro.hexlink.blanksystem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;

public class AdsDiversionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ads_diversion);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		makeTextBold(R.id.ad_step_1_tv);
		makeTextBold(R.id.ad_step_2_tv);
		makeTextBold(R.id.ad_step_3_tv);
		makeTextBold(R.id.ad_step_4_tv);
		makeTextBold(R.id.hexlink_tv);
		ImageView iv = (ImageView) findViewById(R.id.back_btn);
		iv.setOnClickListener(new AdsClickListener(this));
	}
	
	/**
	 * Thickens the drawn glyphs through the paint's fake-bold flag rather than changing the
	 * typeface. The id must name a TextView in activity_ads_diversion, or the cast or the lookup
	 * fails.
	 */
	private void makeTextBold(int id){
		TextView tv = (TextView) findViewById(id);
		tv.getPaint().setFakeBoldText(true);
	}

	/**
	 * The back image closes the screen.
	 */
	static final class AdsClickListener implements View.OnClickListener {
		/**
		 * A static nested class holds no hidden outer reference, so this field is how the listener
		 * reaches the activity to finish it.
		 */
		final AdsDiversionActivity activity;

		AdsClickListener(AdsDiversionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
