/*
 * Type-12 packet carrying an integer result and a package name.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import com.bravoro.blank.system.magicbox.JsonValues;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_UninstallResponse extends AbsIdcDataPacket {
    public int result;
    public String packageName;

    public IdcPacket_UninstallResponse() {
        super(12);
    }

    @Override
    protected final void decodeProperties(JSONObject properties) {
        // Both fields are read through JsonValues in turn. No checked exception can escape, so
        // decoding here never makes AbsIdcDataPacket.a return false.
        result = JsonValues.getIntOrZero(properties,"result");
        packageName = JsonValues.getStringOrNull(properties,"packageName");
    }

    @Override
    protected final void encodeProperties(JSONObject properties) {
            try {
                // A null packageName is omitted by put, while result is always written.
                properties.put("result", result);
                properties.put("packageName", packageName);
            } catch (JSONException e) {
                Log.d("JSONException when preEncodeProperties "+properties,e.toString());
            }
    }

    @Override
    public String toString() {
        return "IdcPacket_Uninstall 12" +
                " | packageName:" + packageName + " | result:" + result;
    }
}
