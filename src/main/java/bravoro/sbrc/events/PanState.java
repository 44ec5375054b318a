package bravoro.sbrc.events;

import bravoro.sbrc.SDKExported;

/**
 * 手势状态；数值即其在消息中的编码
 */
@SDKExported
public enum PanState {
    kUnknown,
    kBegin,
    kMove,
    kEnd,
    kCanceled;

    /**
     * Values 0 to 4 follow declaration order; anything else gives kUnknown.
     */
    public static PanState valueOf(int value) {
        final PanState[] states = values();
        return value >= 0 && value < states.length ? states[value] : kUnknown;
    }
}
