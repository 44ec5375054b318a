/*
 * When its view gains focus, sets the dialog window's soft input mode so the keyboard stays
 * visible; losing focus resets nothing, so the mode stays set.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

public final class SoftInputFocusListener implements View.OnFocusChangeListener {
    final Dialog dialog;

    public SoftInputFocusListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
