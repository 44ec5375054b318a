/*
 * Carries a module id inside a JSON object under "mid". preparePayload builds that text from
 * moduleId, encodePayload and payloadLength send the stored text, and decodePayload parses it
 * back.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;

public final class ModuleSyncPacket extends BaseIdcPacket {
    /**
     * Null until preparePayload or decodePayload sets it, so encoding before either has no text to
     * write.
     */
    private String json;
    public int moduleId;

    public ModuleSyncPacket() {
        super(20200);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        this.json = MagicBoxStrings.readString(buffer);
        try {
            // Malformed text or a missing "mid" returns false, and moduleId keeps its previous
            // value.
            this.moduleId = new JSONObject(this.json).getInt("mid");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer buffer) {
        MagicBoxStrings.writeString(this.json, buffer);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        return MagicBoxStrings.sizeOf(this.json);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mid", this.moduleId);
            this.json = jSONObject.toString();
        } catch (JSONException e) {
            Log.e("IdcPacket_VConnSyn", "JSONException: " + e);
            // The failure is logged, then rethrown as an unchecked exception instead of being
            // returned.
            throw new RuntimeException(e);
        }
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return "syn to module ID: " + this.moduleId;
    }
}
