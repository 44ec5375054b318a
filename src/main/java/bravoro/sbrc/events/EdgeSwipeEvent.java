package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 从一条边缘滑向另一条边缘的事件
 */
@SDKExported
public final class EdgeSwipeEvent extends Event {
    public Edge fromEdge;
    public Edge toEdge;

    private EdgeSwipeEvent() {
    }

    public static EdgeSwipeEvent alloc() {
        final EdgeSwipeEvent event = obtain(EdgeSwipeEvent.class);
        return event != null ? event : new EdgeSwipeEvent();
    }
}
