package com.bravoro.hexlink.blanksystem;

final class LongPressDetector$4 implements Runnable {
    final LongPressDetector detector;

    LongPressDetector$4(LongPressDetector detector) {
        super();
        this.detector = detector;
    }

    public void run() {
        // Sets longPressed before notifying, so the listener already sees the long press.
        detector.longPressed = true;
        detector.notifyListener(19);
    }
}
