/*
 * Carries a key press as two ints: the key code and the ordinal of a KeyAction. The payload is
 * therefore a fixed 8 bytes.
 */
package com.bravoro.blank.system.magicbox.packet;

import java.nio.ByteBuffer;

public final class KeyEventPacket extends BaseIdcPacket {
    public KeyAction action;
    public int keyCode;

    /**
     * Ordinals are the wire values (0 keyClick, 1 keyDown, 2 keyUp), so reordering these constants
     * changes what each number means.
     */
    public static enum KeyAction {
        keyClick, keyDown, keyUp;
    }

    public KeyEventPacket() {
        super(10500);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer payload) {
        boolean accept = false;
        this.keyCode = payload.getInt();
        int n = payload.getInt();
        // Both ints are consumed before the check. An out-of-range value such as 3 or -1 returns
        // false and leaves action as it was.
        if (n < 0 || n >= KeyAction.values().length) {
            return accept;
        }
        this.action = KeyAction.values()[n];
        return true;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer payload) {
        payload.putInt(this.keyCode);
        // action must be set before encoding.
        payload.putInt(this.action.ordinal());
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        return 8;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return " key code: " + this.keyCode + ", op: " + this.action;
    }
}
