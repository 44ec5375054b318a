/*
 * Click handler that dismisses the Dialog supplied at construction; it ignores the clicked view
 * and keeps no other state.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    public DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
    }
}
