/*
 * Carries a client's name and type as a JSON text payload with keys "name" and "client_type". To
 * send, preparePayload must run first: it builds the JSON from the two public fields, and
 * encodePayload and payloadLength then work only on that stored text. To receive, decodePayload
 * reads the text and fills the fields, or sets fixed defaults when the payload is empty.
 */
package com.bravoro.blank.system.magicbox.packet;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;

public final class ClientInfoPacket extends BaseIdcPacket {
    public String clientType;
    /**
     * JSON text shared by encoding, length and description. It is null until preparePayload or
     * decodePayload sets it.
     */
    private String json;
    public String name;

    public ClientInfoPacket() {
        super(10000);
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final boolean decodePayload(ByteBuffer buffer) {
        boolean z = true;
        // An empty payload is not an error: the defaults below are set and the method returns
        // true.
        if (buffer.remaining() > 0) {
            this.json = MagicBoxStrings.readString(buffer);
            try {
                JSONObject jSONObject = new JSONObject(this.json);
                this.name = jSONObject.getString("name");
                this.clientType = jSONObject.getString("client_type");
            } catch (JSONException e) {
                z = false;
            }
        } else {
            this.name = "ali-tvhelper";
            this.clientType = "undefined";
        }
        return z;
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
            jSONObject.put("name", this.name);
            jSONObject.put("client_type", this.clientType);
            this.json = jSONObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override // com.bravoro.blank.system.magicbox.packet.BaseIdcPacket
    public final String describePayload() {
        return "name: " + this.name + ", client type: " + this.clientType + ", jstr" + this.json;
    }
}
