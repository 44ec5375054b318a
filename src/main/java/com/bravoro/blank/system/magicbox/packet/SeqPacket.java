/*
 * Carries one sequence number as a single 4-byte int, so the payload is always 4 bytes.
 */
package com.bravoro.blank.system.magicbox.packet;

import java.nio.ByteBuffer;

public final class SeqPacket extends BaseIdcPacket {
    public int seq;

    public SeqPacket() {
        super(10200);
        // Starts at 0 for a packet built locally. decodePayload overwrites it with the received
        // value.
        this.seq = 0;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        this.seq = buffer.getInt();
        return true;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer buffer) {
        buffer.putInt(this.seq);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        return 4;
    }

    /**
     * Nothing to build here, since encodePayload writes seq directly.
     */
    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return "seq: " + this.seq;
    }
}
