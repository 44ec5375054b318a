package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 双指变换事件
 */
@SDKExported
public final class TransformEvent extends Event {
    public int x;
    public int y;
    public float angle;
    public int shortRadius;
    public int longRadius;
    public int fingersCount;
    public PanState state;

    private TransformEvent() {
    }

    public static TransformEvent alloc() {
        final TransformEvent event = obtain(TransformEvent.class);
        return event != null ? event : new TransformEvent();
    }
}
