package bravoro.sbrc.events;

import bravoro.sbrc.Event;
import bravoro.sbrc.SDKExported;

/**
 * 运动传感器事件
 */
@SDKExported
public final class MotionEvent extends Event {
    public float accelerationX;
    public float accelerationY;
    public float accelerationZ;
    public float gravityX;
    public float gravityY;
    public float gravityZ;
    public float magneticFieldX;
    public float magneticFieldY;
    public float magneticFieldZ;
    public float angularVelocityX;
    public float angularVelocityY;
    public float angularVelocityZ;
    public float orientationX;
    public float orientationY;
    public float orientationZ;
    public float orientationW;
    /** 哪些数据有效的位掩码 */
    public byte availableData;

    private MotionEvent() {
    }

    public static MotionEvent alloc() {
        final MotionEvent event = obtain(MotionEvent.class);
        return event != null ? event : new MotionEvent();
    }
}
