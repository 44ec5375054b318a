/*
 * Packet with id 20400 whose payload is a JSON string holding a launch type ordinal, an action and
 * an extra string, written and read through MagicBoxStrings. preparePayload builds that string
 * from the public fields and must run before payloadLength and encodePayload, which
 * BaseIdcPacket.encode ensures. decodePayload parses the string back and validates each field.
 */
package com.bravoro.blank.system.magicbox.packet;

import com.bravoro.blank.system.magicbox.MagicBoxStrings;
import com.bravoro.blank.system.magicbox.StringUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchIntentPacket extends BaseIdcPacket {
    public enum LaunchType {
        activity, service;

        static public LaunchType fromOrdinal(int ordinal) {
            // Maps 0 to activity and 1 to service; any other value, such as 2 or -1, yields null.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
        }
    }

    /**
     * Holds the JSON text shared by preparePayload, payloadLength and encodePayload, and the last
     * text read by decodePayload.
     */
    private String payload;
    public LaunchType launchType;
    public String action;
    public String extra;

    public LaunchIntentPacket() {
        super(20400);
    }

    @Override
    public boolean decodePayload(ByteBuffer buffer) {
        this.payload = MagicBoxStrings.readString(buffer);
        try {
            JSONObject json = new JSONObject(payload);
            int launch_type_val = json.getInt("launch_type");
            launchType = LaunchType.fromOrdinal(launch_type_val);
            // An unknown ordinal is turned into a JSONException, so it takes the same
            // false-returning path as malformed JSON.
            if (launchType == null) {
                throw new JSONException("invalid launch_type val: " + launch_type_val);
            }

            action = json.getString("action");
            // Fields assigned before a failure keep their new values even though decodePayload
            // returns false.
            if (!StringUtils.isNonEmpty(action)) {
                throw new JSONException("null action");
            }

            extra = json.getString("extra_str");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public void encodePayload(ByteBuffer dst) {
        MagicBoxStrings.writeString(payload, dst);
    }

    @Override
    public int payloadLength() {
        return MagicBoxStrings.sizeOf(payload);
    }

    @Override
    public void preparePayload() {
        JSONObject json = new JSONObject();
        try {
            json.put("launch_type", launchType.ordinal());
            // put leaves out a null action or extra, and a receiving decodePayload would then
            // reject the payload, since getString needs both keys.
            json.put("action", action);
            json.put("extra_str", extra);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        payload = json.toString();
    }

    @Override
    public String describePayload() {
        return "launch type: " + launchType + ", action: [" + action + "]"
                + ", extra: [" + extra + "]";
    }
}
