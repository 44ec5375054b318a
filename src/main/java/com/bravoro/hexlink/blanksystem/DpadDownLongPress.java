/*
 * When run, this Runnable flags the shared detector as long-pressed and then notifies its listener
 * with the D-pad down key code.
 */
package com.bravoro.hexlink.blanksystem;

import android.view.KeyEvent;

final class DpadDownLongPress implements Runnable {
    final LongPressDetector detector;

    DpadDownLongPress(LongPressDetector detector) {
        super();
        this.detector = detector;
    }

    public void run() {
        detector.longPressed = true;
        detector.notifyListener(KeyEvent.KEYCODE_DPAD_DOWN);
    }
}
