/*
 * Payload-free packet: encode() yields only the 16-byte header with the default key and id 9999,
 * while decode() on it always returns false because decodePayload refuses every payload.
 */
package com.bravoro.blank.system.magicbox.packet;

import java.nio.ByteBuffer;

public final class EmptyIdcPacket extends BaseIdcPacket {
    public EmptyIdcPacket() {
        super();
    }

    @Override
    public boolean decodePayload(ByteBuffer src) {
        return false;
    }

    @Override
    public void encodePayload(ByteBuffer dst) {

    }

    @Override
    public int payloadLength() {
        return 0;
    }

    @Override
    public void preparePayload() {

    }

    @Override
    public String describePayload() {
        return null;
    }
}
