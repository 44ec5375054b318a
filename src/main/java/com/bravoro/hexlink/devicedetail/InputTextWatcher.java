/*
 * Forwards each text change in a field as an updated input-text result for the stored input id;
 * the before and after callbacks do nothing.
 */
package com.bravoro.hexlink.devicedetail;

import android.text.Editable;
import android.text.TextWatcher;

import com.bravoro.hexlink.blanksystem.HexlinkController;

import bravoro.sbrc.InputTextInfo;

public final class InputTextWatcher implements TextWatcher {

    final int inputId;

    public InputTextWatcher(int inputId) {
        this.inputId = inputId;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Sends the whole current text and its length on each change, not just the range given by
        // start, before and count.
        HexlinkController.getSbrcClient().sendInputTextResult(inputId, InputTextInfo.updated(String.valueOf(s), s.length()));
    }
}
