/*
 * Carries a text string followed by a 4-byte cursor position. encodePayload writes the two parts
 * and decodePayload reads them in that same order.
 */
package com.bravoro.blank.system.magicbox.packet;

import java.nio.ByteBuffer;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;

public final class CursorPacket extends BaseIdcPacket {
    public int cursorPos;
    public String text;

    public CursorPacket() {
        super(10800);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        // The text comes first, so the cursor int is read only after readString has moved the
        // buffer past the string.
        this.text = MagicBoxStrings.readString(buffer);
        this.cursorPos = buffer.getInt();
        return true;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer buffer) {
        MagicBoxStrings.writeString(this.text, buffer);
        buffer.putInt(this.cursorPos);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        // The length is the string's encoded size plus 4 bytes for the int, so a string sized 10
        // gives 14.
        return MagicBoxStrings.sizeOf(this.text) + 4;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return "cursor pos: " + this.cursorPos;
    }
}
