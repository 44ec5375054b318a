package com.bravoro.hexlink.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bravoro.hexlink.R;

/**
 * The old remote's IME dialog: a text field whose OK goes to the listener, which finds the text
 * under R.id.ime_input.
 */
public final class ModeHelper {
    private ModeHelper() {
    }

    public static Dialog createImeDialog(Activity activity, DialogInterface.OnClickListener listener) {
        EditText input = new EditText(activity);
        input.setId(R.id.ime_input);
        return new AlertDialog.Builder(activity).setView(input)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
