package com.bravoro.hexlink.blanksystem;

final class DpadRightLongPress implements Runnable {
    final LongPressDetector detector;

    DpadRightLongPress(LongPressDetector detector) {
        super();
        this.detector = detector;
    }

    public void run() {
        // Sets longPressed before notifying, so the listener already sees the long press.
        detector.longPressed = true;
        detector.notifyListener(22);
    }
}
