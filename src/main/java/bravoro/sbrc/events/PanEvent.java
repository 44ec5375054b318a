package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 拖拽事件
 */
@SDKExported
public final class PanEvent extends Event {
    /** 当前位置 */
    public float x;
    public float y;
    /** 与上一个事件的位移 */
    public float dx;
    public float dy;
    /** 与手势起点的位移 */
    public float relX;
    public float relY;
    public int fingerId;
    public int fingersCount;
    public PanState state;

    private PanEvent() {
    }

    public static PanEvent alloc() {
        final PanEvent event = obtain(PanEvent.class);
        return event != null ? event : new PanEvent();
    }
}
