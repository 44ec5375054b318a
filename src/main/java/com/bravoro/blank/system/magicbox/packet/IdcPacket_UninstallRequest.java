/*
 * Type-11 packet carrying a single packageName key.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import com.bravoro.blank.system.magicbox.JsonValues;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_UninstallRequest extends AbsIdcDataPacket {
    public String packageName;

    public IdcPacket_UninstallRequest() {
        super(11);
    }

    @Override
    protected final void decodeProperties(JSONObject properties) {
        // Read through JsonValues, so no JSONException handling is needed when decoding.
        packageName = JsonValues.getStringOrNull(properties, "packageName");
    }

    @Override
    protected final void encodeProperties(JSONObject properties) {
            try {
                // A null packageName is dropped by put, so the body encodes as an empty object;
                // any exception is only logged under the tag magic.
                properties.put("packageName", packageName);
            } catch (JSONException e) {
                Log.d( "magic", e.toString());
            }
    }

    @Override
    public String toString() {
        return "IdcPacket_Uninstall 11" + " | packageName:" + packageName;
    }
}
