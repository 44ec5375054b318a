/*
 * Click handler that dismisses the AlertDialog passed at construction, whatever view was clicked;
 * it keeps no other state.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.AlertDialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    public CancelClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        this.dialog.dismiss();
    }

}
