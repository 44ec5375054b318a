package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 加速度计事件
 */
@SDKExported
public final class AccelerometerEvent extends Event {
    public float x;
    public float y;
    public float z;

    private AccelerometerEvent() {
    }

    public static AccelerometerEvent alloc() {
        final AccelerometerEvent event = obtain(AccelerometerEvent.class);
        return event != null ? event : new AccelerometerEvent();
    }
}
