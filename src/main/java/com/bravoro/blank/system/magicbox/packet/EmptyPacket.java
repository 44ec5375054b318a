/*
 * A packet type with no payload. Decoding reads nothing and accepts any input, encoding writes
 * nothing, and the length is 0.
 */
package com.bravoro.blank.system.magicbox.packet;

import java.nio.ByteBuffer;

public final class EmptyPacket extends BaseIdcPacket {
    public EmptyPacket() {
        super(10700);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        return true;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer buffer) {
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        return 0;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        // Returns null instead of a description text.
        return null;
    }
}
