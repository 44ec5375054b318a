/*
 * Type-14 packet carrying a package name and a uri string.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import com.bravoro.blank.system.magicbox.JsonValues;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_OpenAppRequest extends AbsIdcDataPacket {
    /**
     * The empty-string defaults only apply to packets built locally; decodeProperties replaces
     * both with whatever JsonValues returns.
     */
    public String packageName="";
    public String uri="";

    public IdcPacket_OpenAppRequest() {
        super(14);
    }

    @Override
    protected final void decodeProperties(JSONObject properties) {
        packageName = JsonValues.getStringOrNull(properties,"packageName");
        uri = JsonValues.getStringOrNull(properties,"uri");
    }

    @Override
    protected final void encodeProperties(JSONObject properties) {
        try {
            // Both values go out as strings; a field set to null is left out by put rather than
            // written as JSON null.
            properties.put("packageName", packageName);
            properties.put("uri", uri);
        } catch (JSONException e) {
            Log.e("JSONException when preEncodeProperties "+properties, e.toString());
        }
    }

    @Override
    public String toString() {
        return "IdcPacket_OpenApp : 14 | packageName:" + packageName + " | uri:" + uri;
    }

}
