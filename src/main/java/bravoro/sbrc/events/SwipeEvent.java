package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 快速滑动事件
 */
@SDKExported
public final class SwipeEvent extends Event {
    public int tapsCount;
    public int fingersCount;
    /** 方向角，单位为度：0 向右，90 向下，180 向左，270 向上 */
    public float angle;
    public PanState state;

    /**
     * The angle rounded to the nearest of 0, 90, 180 and 270.
     */
    public int cardinalAngle() {
        return ((Math.round(angle / 90.0f) % 4 + 4) % 4) * 90;
    }

    private SwipeEvent() {
    }

    public static SwipeEvent alloc() {
        final SwipeEvent event = obtain(SwipeEvent.class);
        return event != null ? event : new SwipeEvent();
    }
}
