package com.bravoro.hexlink.blanksystem;

import com.bravoro.blank.system.common.BlankSystemType;

/**
 * A blank-system TV opened (IME_START, with its packet) or closed (IME_FINISH) its text input.
 */
public final class ImeEvent {
    public enum Type {
        IME_START,
        IME_FINISH
    }

    public final Type type;
    public final BlankSystemType deviceType;
    public final Object packet;

    public ImeEvent(Type type, BlankSystemType deviceType, Object packet) {
        this.type = type;
        this.deviceType = deviceType;
        this.packet = packet;
    }
}
