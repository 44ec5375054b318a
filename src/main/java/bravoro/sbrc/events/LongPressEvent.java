package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 长按事件
 */
@SDKExported
public final class LongPressEvent extends Event {
    public int tapsCount;
    public int fingersCount;

    private LongPressEvent() {
    }

    public static LongPressEvent alloc() {
        final LongPressEvent event = obtain(LongPressEvent.class);
        return event != null ? event : new LongPressEvent();
    }
}
