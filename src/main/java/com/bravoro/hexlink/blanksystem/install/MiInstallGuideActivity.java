/*
 * Full-screen, untitled activity that shows the install guide layout and closes with its own exit
 * animation. The close button, onClickClose and the back key all go through closeGuide.
 */
package com.bravoro.hexlink.blanksystem.install;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bravoro.hexlink.R;

public class MiInstallGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mi_install_guide);
		Window curWindow = getWindow();
		curWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
		
		Button mCloseButton = (Button)findViewById(R.id.mi_install_guide_close); 
		mCloseButton.setOnClickListener(new InstallCloseListener(this));
	}

	
	/**
	 * The transition override follows finish so that it applies to this activity's exit.
	 */
	final void closeGuide(){
		finish();
		overridePendingTransition(R.anim.close_guide, R.anim.close_enter);
	}

	/**
	 * This method is invoked when close button clicked
	 */
	public void onClickClose(View v) {
		closeGuide();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the default handling does not finish without the animation. Other
		// keys get the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeGuide();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The close button closes the guide the same way as back.
	 */
	static final class InstallCloseListener implements View.OnClickListener {
		final MiInstallGuideActivity activity;

		InstallCloseListener(MiInstallGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.closeGuide();
		}
	}
}
