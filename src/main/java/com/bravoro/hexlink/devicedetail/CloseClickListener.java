/*
 * Click handler that dismisses the Dialog given to its constructor; the clicked view is ignored
 * and nothing else changes.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.Dialog;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    final Dialog dialog;

    public CloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
    }
}
