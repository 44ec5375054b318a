package com.bravoro.hexlink.user;

import android.graphics.Bitmap;

import com.bravoro.hexlink.support.BitmapUtils;

/**
 * Writes the given avatar to the same file the UserAccount constructor loads from.
 */
public final class UserAccount$1 extends Thread {
    final UserAccount owner;

    final Bitmap bitmap;

    public UserAccount$1(UserAccount account, Bitmap bitmap) {
        owner = account;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        BitmapUtils.saveBitmapToFile(bitmap, "hexlink_v2_user_avatar.png");
    }
}
