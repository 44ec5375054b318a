package com.bravoro.hexlink.card;

import android.app.Dialog;

import java.util.TimerTask;

final class DialogDismissTask extends TimerTask {
	final Dialog dialog;

	DialogDismissTask(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.dismiss();
	}
}
