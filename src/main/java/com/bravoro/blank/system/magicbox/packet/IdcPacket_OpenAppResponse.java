/*
 * Type-15 packet carrying an integer result, a package name and a uri.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import com.bravoro.blank.system.magicbox.JsonValues;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_OpenAppResponse extends AbsIdcDataPacket {
    public int result;
    public String packageName;
    public String uri;

    public IdcPacket_OpenAppResponse() {
        super(15);
    }

    @Override
    protected final void decodeProperties(JSONObject properties) {
        // All three reads go through JsonValues, which cannot throw a checked JSONException here,
        // so the method needs no try block.
        result = JsonValues.getIntOrZero(properties,"result");
        packageName = JsonValues.getStringOrNull(properties,"packageName");
        uri = JsonValues.getStringOrNull(properties,"uri");
    }

    @Override
    protected final void encodeProperties(JSONObject properties) {
        try {
            // The put calls share one try block, so a failure on result skips packageName and uri.
            properties.put("result", result);
            properties.put("packageName", packageName);
            properties.put("uri", uri);
        } catch (JSONException e) {
            Log.e("JSONException when preEncodeProperties "+properties,e.toString());
        }
    }

    @Override
    public String toString() {
        return "IdcPacket_OpenApp : 15 | result:"+result+ " | packageName:" + packageName+" | uri:"+uri;
    }
}
