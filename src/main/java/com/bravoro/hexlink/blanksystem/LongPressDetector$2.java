package com.bravoro.hexlink.blanksystem;

final class LongPressDetector$2 implements Runnable {
    final LongPressDetector detector;

    LongPressDetector$2(LongPressDetector detector) {
        super();
        this.detector = detector;
    }

    public void run() {
        // Sets longPressed before notifying, so the listener already sees the long press.
        detector.longPressed = true;
        detector.notifyListener(21);
    }
}
