package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 点击事件
 */
@SDKExported
public final class TapEvent extends Event {
    public int tapsCount;
    public int fingersCount;

    private TapEvent() {
    }

    public static TapEvent alloc() {
        final TapEvent event = obtain(TapEvent.class);
        return event != null ? event : new TapEvent();
    }
}
