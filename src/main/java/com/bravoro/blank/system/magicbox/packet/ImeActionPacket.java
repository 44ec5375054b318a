/*
 * Carries a single action id as one 4-byte int, so payloadLength is fixed at 4.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import java.nio.ByteBuffer;

public final class ImeActionPacket extends BaseIdcPacket {
    /**
     * Stays -1 until decodePayload sets it. This class has no other way to set it, so a packet
     * built locally encodes -1.
     */
    private int actionId = -1;

    public ImeActionPacket() {
        super(10900);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        // Any int is accepted, since no range check is made.
        this.actionId = buffer.getInt();
        Log.d("magic", "IdcRawPacket_Ime_Action->param_decode actionId: " + actionId);
        return true;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer buffer) {
        buffer.putInt(this.actionId);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        return 4;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return "action id: " + this.actionId;
    }
}
