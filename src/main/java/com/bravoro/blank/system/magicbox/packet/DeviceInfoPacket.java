/*
 * Carries device details in three parts: three ints (version, connection key, UDP port), then a
 * JSON text with name, model, UUID and a list of parameter key names, then one length-prefixed
 * byte value per listed key. The key names travel only in the JSON array and the values follow in
 * the raw buffer, so both sides pair them by position. preparePayload builds the JSON from the
 * fields and paramKeys, and payloadLength and encodePayload then reuse that JSON and walk the same
 * map.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;
import com.bravoro.blank.system.magicbox.StringUtils;

public final class DeviceInfoPacket extends BaseIdcPacket {
    public int connKey;
    public String devModel;
    public String devName;
    public String devUuid;
    private String json;
    /**
     * Maps each key name to its raw value. The map is created empty by decode or prepare when
     * null, and a value can be null after decoding.
     */
    public Map<String, byte[]> paramKeys;
    public int udpPort;
    public int version;

    public DeviceInfoPacket() {
        super(10100);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        byte[] value;
        boolean decoded = false;
        this.version = buffer.getInt();
        this.connKey = buffer.getInt();
        Log.d("emote1", "key: " + this.connKey);
        this.udpPort = buffer.getInt();
        if (this.paramKeys == null) {
            this.paramKeys = new HashMap();
        }
        // A payload holding only the three ints is accepted and returns true without reading any
        // JSON.
        if (buffer.hasRemaining()) {
            this.json = MagicBoxStrings.readString(buffer);
            // If isNonEmpty rejects the text, decoded stays false.
            if (StringUtils.isNonEmpty(this.json)) {
                try {
                    JSONObject object = new JSONObject(this.json);
                    this.devName = object.getString("dev_name");
                    this.devModel = object.getString("dev_model");
                    this.devUuid = object.getString("dev_uuid");
                    JSONArray keys = object.getJSONArray("dev_ddhparamkeys");
                    if (keys != null && keys.length() > 0) {
                        // each listed key is followed in the buffer by a length-prefixed value
                        for (int i = 0; i < keys.length(); i++) {
                            Map<String, byte[]> map = this.paramKeys;
                            String key = keys.getString(i);
                            // Each key has its own length int. A negative length gives null and
                            // zero gives an empty array. A length larger than the bytes left gives
                            // null and consumes nothing: length 8 with 5 bytes left stores null,
                            // and the next key reads its length from those same 5 bytes.
                            int length = buffer.getInt();
                            if (length < 0) {
                                value = null;
                            } else if (length == 0) {
                                value = new byte[0];
                            } else if (buffer.remaining() >= length) {
                                byte[] bytes = new byte[length];
                                buffer.get(bytes);
                                value = bytes;
                            } else {
                                value = null;
                            }
                            map.put(key, value);
                        }
                    }
                    // Reached only when every required key parsed. Any JSONException, including a
                    // missing dev_ddhparamkeys array, leaves decoded false, and fields set before
                    // the failure keep their values.
                    decoded = true;
                } catch (JSONException e) {
                }
            }
        } else {
            decoded = true;
        }
        return decoded;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void encodePayload(ByteBuffer buffer) {
        buffer.putInt(this.version);
        buffer.putInt(this.connKey);
        buffer.putInt(this.udpPort);
        MagicBoxStrings.writeString(this.json, buffer);
        if (this.paramKeys != null) {
            // Only the values are written, in entrySet order. preparePayload put the key names
            // into the JSON in keySet order of the same map, so the map must not change between
            // preparing and encoding.
            for (Map.Entry<String, byte[]> entry : this.paramKeys.entrySet()) {
                byte[] value = entry.getValue();
                // Null and empty values both go out as length 0 with no bytes, so a null value
                // decodes back as an empty array.
                if (value == null || value.length <= 0) {
                    buffer.putInt(0);
                } else {
                    buffer.putInt(value.length);
                    buffer.put(value);
                }
            }
        }
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final int payloadLength() {
        int valueLength;
        int total = 0;
        if (this.paramKeys != null) {
            for (Map.Entry<String, byte[]> entry : this.paramKeys.entrySet()) {
                byte[] value = entry.getValue();
                if (value != null) {
                    valueLength = value.length + 0;
                } else {
                    valueLength = 0;
                }
                // Each entry costs a 4-byte length plus its bytes, matching encodePayload. For
                // example, a 3-byte value and a null value give 7 + 4 = 11.
                total = valueLength + 4 + total;
            }
        }
        // Adds 12 bytes for the three leading ints and the size of the JSON text.
        return MagicBoxStrings.sizeOf(this.json) + 4 + 4 + 4 + total;
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final void preparePayload() {
        JSONObject jSONObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        if (this.paramKeys == null) {
            this.paramKeys = new HashMap();
        }
        for (String str : this.paramKeys.keySet()) {
            jSONArray.put(str);
        }
        try {
            // Blank device fields are written as empty strings, so all three keys are present for
            // the getString calls in decodePayload.
            if (StringUtils.isNonEmpty(this.devName)) {
                jSONObject.put("dev_name", this.devName);
            } else {
                jSONObject.put("dev_name", "");
            }
            if (StringUtils.isNonEmpty(this.devModel)) {
                jSONObject.put("dev_model", this.devModel);
            } else {
                jSONObject.put("dev_model", "");
            }
            if (StringUtils.isNonEmpty(this.devUuid)) {
                jSONObject.put("dev_uuid", this.devUuid);
            } else {
                jSONObject.put("dev_uuid", "");
            }
            jSONObject.put("dev_ddhparamkeys", jSONArray);
            this.json = jSONObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("mJStr: ").append(this.json).append("\n");
        stringBuffer.append("mVer: ").append(this.version).append("\n");
        stringBuffer.append("mConnKey: ").append(this.connKey).append("\n");
        stringBuffer.append("mUdpPort: ").append(this.udpPort).append("\n");
        stringBuffer.append("serverName:").append(this.devName);
        return stringBuffer.toString();
    }
}
