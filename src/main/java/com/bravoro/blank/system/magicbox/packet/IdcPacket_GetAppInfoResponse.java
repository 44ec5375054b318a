/*
 * Type-3 packet reporting an appIsExist flag together with a package name.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import com.bravoro.blank.system.magicbox.JsonValues;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_GetAppInfoResponse extends AbsIdcDataPacket {

	public String packageName;
    /**
     * The true default only holds for packets built locally; decodeProperties always replaces it
     * with the JsonValues result.
     */
    public boolean appIsExist = true;

	public IdcPacket_GetAppInfoResponse(){
		super(3);
	}
	
	@Override
	protected final void decodeProperties(JSONObject properties) {
			// These helpers cannot throw a JSONException here, since this method declares no
			// checked exceptions, so no try block is needed.
			appIsExist = JsonValues.getBooleanOrFalse(properties, "appIsExist");
			packageName = JsonValues.getStringOrNull(properties, "packageName");
	}

	@Override
	protected final void encodeProperties(JSONObject properties) {
			try {
                properties.put("appIsExist", appIsExist);
                properties.put("packageName", packageName);
            } catch (JSONException e) {
                Log.e("JSONException when IdcPacket_GetAppInfoResponse.preEncodeProperties" + "  ", e.toString());
            }
	}

	@Override
	public String toString() {
		return "IdcPacket_GetAppInfoResponse 3" + " package:" + packageName + " app isExist" + appIsExist;
	}
}
