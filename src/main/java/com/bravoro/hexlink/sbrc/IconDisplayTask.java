/*
 * Runnable that shows a TvApp's icon URL in an ImageView through the shared image loader, posted
 * by TvApp.loadIcon.
 */
package com.bravoro.hexlink.sbrc;

import android.widget.ImageView;

public final class IconDisplayTask implements Runnable {
	
	final TvApp app;
	
	final ImageView view;
	
    public IconDisplayTask(final TvApp app, final ImageView view) {
		this.app = app;
		this.view = view;
	}
    
	@Override
	public final void run() {
		TvApp.imageLoader.displayImage(app.iconUrl, view);
	}
}
