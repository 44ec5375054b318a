package com.bravoro.hexlink.sbrc;

import android.widget.ImageView;

public final class TvApp$1 implements Runnable {
	
	final TvApp device;
	
	final ImageView view;
	
    public TvApp$1(final TvApp device, final ImageView view) {
		this.device = device;
		this.view = view;
	}
    
	@Override
	public final void run() {
		// iconUrl is read when run, not when this object is created.
		TvApp.imageLoader.displayImage(device.iconUrl, view);
	}
}
