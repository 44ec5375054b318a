/*
 * Base for a share option, holding label and description resource ids; subclasses implement
 * perform.
 */
package com.bravoro.hexlink.share;

import android.content.Context;

public abstract class ShareAction{
    public final int labelResId;
    public final int descResId;

    public ShareAction(int label, int desc){
        labelResId = label;
        descResId = desc;
    }

    public abstract void perform(Context context);
}
