package com.bravoro.hexlink.model;

/**
 * A text-input request from the TV, stored exactly as given, null strings included, with no checks.
 */
public final class AppInfoRecord {
    public final int replyKey;
    public final int inputType;
    public final int imeOptions;
    public final String hint;
    public final String text;
    
    public AppInfoRecord(final int replyKey,
                         final int inputType,
                         final int imeOptions,
                         final String hint,
                         final String text) {
        this.replyKey = replyKey;
        this.inputType = inputType;
        this.imeOptions = imeOptions;
        this.hint = hint;
        this.text = text;
    }
}
