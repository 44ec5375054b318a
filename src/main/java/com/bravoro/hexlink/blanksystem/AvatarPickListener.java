/*
 * Starts an avatar-request intent for a result, with an input type set by which dialog item was
 * clicked.
 */
package com.bravoro.hexlink.blanksystem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class AvatarPickListener implements DialogInterface.OnClickListener {
    public AvatarPickListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("HEXLINK_V2_ACTION_GET_AVATAR");
        // Choice 0 sends input-type 1 and choice 1 sends 0; any other index sends the intent
        // without the extra.
        switch(which) {
            case 0: {
                intent.putExtra("input-type", 1);
                break;
            }
            case 1: {
                intent.putExtra("input-type", 0);
                break;
            }
        }

        this.activity.startActivityForResult(intent, this.requestCode);
    }


    public Activity activity;
    /**
     * If never set it stays 0, and the result comes back under that code.
     */
    public int requestCode;
}
