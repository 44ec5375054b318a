/*
 * Saves the given avatar bitmap as PNG, on its own thread, to the private file that UserAccount
 * loads at startup.
 */
package com.bravoro.hexlink.user;

import android.graphics.Bitmap;

import com.bravoro.hexlink.support.BitmapUtils;

public final class AvatarSaveThread extends Thread {
    final UserAccount owner;

    final Bitmap bitmap;

    public AvatarSaveThread(UserAccount account, Bitmap bitmap) {
        owner = account;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        BitmapUtils.saveBitmapToFile(bitmap, "hexlink_v2_user_avatar.png");
    }
}
