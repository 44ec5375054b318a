package com.image.callback;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it has loaded.
 */
public interface BitmapListener {
    void onBitmapLoaded(Bitmap bitmap);
}
