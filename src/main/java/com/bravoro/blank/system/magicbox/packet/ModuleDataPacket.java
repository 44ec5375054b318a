/*
 * Carries a JSON header with a module id under "mid", followed by raw data that fills the rest of
 * the payload. Decoding copies every remaining byte into a new buffer. To send, preparePayload
 * must run first: it rebuilds the header and rewinds data before payloadLength and encodePayload
 * read it.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;

public final class ModuleDataPacket extends BaseIdcPacket {
    /**
     * Its position matters: payloadLength, describePayload and encodePayload all use the bytes
     * from its position to its limit.
     */
    public ByteBuffer data;
    public int moduleId;
    public String json;

    public ModuleDataPacket() {
        super(20100);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        this.json = MagicBoxStrings.readString(buffer);
        Log.d("magic", "mJstr: " + json);
        try {
            moduleId = new JSONObject(json).getInt("mid");
            // No length field marks where the data ends, so every byte left after the header is
            // taken as data.
            data = ByteBuffer.allocate(buffer.remaining());
            System.arraycopy(buffer.array(), buffer.position(), data.array(), 0, data.capacity());
            // Moving the source buffer's position forward marks the copied bytes as consumed.
            if (data.remaining() > 0) {
                ((Buffer) buffer).position(buffer.position() + data.remaining());
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer buffer) {
        MagicBoxStrings.writeString(this.json, buffer);
        // put moves data's position to its limit. After encoding, payloadLength counts only the
        // header until preparePayload rewinds data again.
        buffer.put(this.data);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        return data.remaining() + MagicBoxStrings.sizeOf(this.json);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mid", this.moduleId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        this.json = jSONObject.toString();
        ((Buffer) data).rewind();
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return "Module ID: " + this.moduleId + ", data len " + data.remaining();
    }
}
