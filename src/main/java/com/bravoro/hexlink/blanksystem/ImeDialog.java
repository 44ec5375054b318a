package com.bravoro.hexlink.blanksystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bravoro.blank.system.magicbox.packet.ImeStartPacket;

/**
 * The text input a blank-system TV asks for: one dialog at a time, prefilled with the TV's text.
 * Its OK types the text into the TV as key presses.
 */
public final class ImeDialog {
    static Dialog dialog;

    private ImeDialog() {
    }

    public static void showDialog(Activity activity, ImeListener listener) {
        closeDialog();
        listener.input = new EditText(activity);
        listener.input.setText(listener.packet.getContent());
        dialog = new AlertDialog.Builder(activity).setView(listener.input)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }

    public static void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static final class ImeListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final ImeStartPacket packet;
        EditText input;

        public ImeListener(Activity activity, ImeStartPacket packet) {
            this.activity = activity;
            this.packet = packet;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                    .getEvents(input.getText().toString().toCharArray());
            if (keys != null) {
                for (KeyEvent key : keys) {
                    if (key.getAction() == KeyEvent.ACTION_DOWN) {
                        HexlinkController.getInstance().sendKeyCode(key.getKeyCode());
                    }
                }
            }
            dialog = null;
        }
    }
}
