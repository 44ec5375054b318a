/*
 * Carries a module's name, version, id, online flag and an optional extra property as JSON text.
 * decodePayload parses and checks that text, and preparePayload rebuilds it from the fields.
 * encodePayload and payloadLength use only the stored text, so preparePayload must run before
 * sending.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;
import com.bravoro.blank.system.magicbox.StringUtils;

public final class ModuleInfoPacket extends BaseIdcPacket {
    public int moduleId;
    private String json;
    public String moduleName;
    public boolean online;
    public int version;
    public String extProp;

    public ModuleInfoPacket() {
        super(20000);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        try {
            // Logs the whole backing array from index 0 as UTF-8, not just the unread part of the
            // payload.
            Log.d("magic", new String(buffer.array(), "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        this.json = MagicBoxStrings.readString(buffer);
        try {
            JSONObject jSONObject = new JSONObject(this.json);
            this.moduleName = jSONObject.getString("m_name");
            // A name that isNonEmpty rejects is turned into a JSONException, so decoding returns
            // false as it would for a parse error.
            if (!StringUtils.isNonEmpty(this.moduleName)) {
                throw new JSONException("m_name is empty");
            }
            this.version = jSONObject.getInt("m_ver");
            // optString gives an empty string when the key is absent, so this key is optional.
            this.extProp = jSONObject.optString("m_extprop");
            // The other keys are required. The first missing or mistyped one returns false, and
            // fields read before it keep their new values.
            this.moduleId = jSONObject.getInt("m_id");
            this.online = jSONObject.getBoolean("isOnline");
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
            jSONObject.put("m_name", this.moduleName);
            jSONObject.put("m_ver", this.version);
            // extProp is left out when isNonEmpty rejects it, and decodePayload then reads it back
            // as an empty string.
            if (StringUtils.isNonEmpty(this.extProp)) {
                jSONObject.put("m_extprop", this.extProp);
            }
            jSONObject.put("m_id", this.moduleId);
            jSONObject.put("isOnline", this.online);
            this.json = jSONObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return "name: " + this.moduleName + ", ver: " + this.version + ", ext prop: " + this.extProp + ", id: " + this.moduleId + ", " + (this.online ? "Online" : "Offline");
    }
}
