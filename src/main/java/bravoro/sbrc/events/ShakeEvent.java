package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 摇动事件
 */
@SDKExported
public final class ShakeEvent extends Event {

    private ShakeEvent() {
    }

    public static ShakeEvent alloc() {
        final ShakeEvent event = obtain(ShakeEvent.class);
        return event != null ? event : new ShakeEvent();
    }
}
