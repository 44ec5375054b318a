/*
 * OK-button handler for the fast-install prompt: it reads the text field, passes non-empty text to
 * the callback and closes the dialog.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravoro.hexlink.R;

public final class FastInstallOkListener implements View.OnClickListener {
    final EditText input;
    final Activity activity;
    final FastInstallDialog.InputCallback callback;
    final AlertDialog dialog;

    public FastInstallOkListener(EditText input, Activity activity, FastInstallDialog.InputCallback callback,
            AlertDialog dialog) {

        this.input = input;
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        String url = String.valueOf(input.getEditableText());
        // Empty text shows an error toast instead of the callback; the text is not trimmed, so
        // spaces alone still reach the callback.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, R.string.fast_install_input_error, Toast.LENGTH_SHORT).show();
        } else {
            callback.onInput(url);
        }
        // Dismissal happens in both branches, so an empty entry closes the prompt rather than
        // letting the user retry.
        dialog.dismiss();
    }
}
