/*
 * A BitmapListener whose callback ignores the loaded bitmap and does nothing.
 */
package com.image.callback;

import android.graphics.Bitmap;

public class NullBitmapListener implements BitmapListener {

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // do nothing;
    }

}
