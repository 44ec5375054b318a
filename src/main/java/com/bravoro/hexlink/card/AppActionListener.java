package com.bravoro.hexlink.card;

import android.content.DialogInterface;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.sbrc.TvApp;

/**
 * The app options dialog: 0 opens the app, 1 uninstalls it from the TV.
 */
final class AppActionListener implements DialogInterface.OnClickListener {
	final AppManagerCard card;
	final TvApp app;

	AppActionListener(AppManagerCard card, TvApp app) {
		this.card = card;
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				card.launchApp(app);
				break;
			case 1:
				card.uninstalling = app.packageName;
				HexlinkController.requestUninstall(app.packageName);
				break;
		}
	}
}
