/*
 * On click, sends a confirmed input-text result tagged with the stored input id through the shared
 * client from HexlinkController, then dismisses the dialog it was built with.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.Dialog;
import android.view.View;

import com.bravoro.hexlink.blanksystem.HexlinkController;

import bravoro.sbrc.InputTextInfo;

public final class ConfirmClickListener implements View.OnClickListener {
    final int inputId;
    final Dialog dialog;

    public ConfirmClickListener(int inputId, Dialog dialog) {
        this.inputId = inputId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        HexlinkController.getSbrcClient().sendInputTextResult(inputId, InputTextInfo.confirmed());
        dialog.dismiss();
    }
}
