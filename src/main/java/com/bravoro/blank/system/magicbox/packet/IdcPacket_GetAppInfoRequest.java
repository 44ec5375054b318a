/*
 * Type-2 packet carrying one package name.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_GetAppInfoRequest extends AbsIdcDataPacket {

	public String packageName;

	public IdcPacket_GetAppInfoRequest(){
		super(2);
	}
	
	@Override
	protected final void decodeProperties(JSONObject json) {
			try {
                // getString throws when the key is absent or null. That is logged and leaves
                // packageName at its previous value, while the packet still counts as decoded.
                packageName = json.getString("packageName");
            } catch (JSONException e) {
                Log.e("JSONException when IdcPacket_GetAppInfoRequest.preDecodeProperties",e.toString());
            }
	}

	@Override
	protected final void encodeProperties(JSONObject json) {
			try {
                // A null packageName is dropped by put, so the body becomes an empty object.
                json.put("packageName", packageName);
            } catch (JSONException e) {
                Log.e("JSONException when IdcPacket_GetAppInfoRequest.preEncodeProperties", e.toString());
            }
	}

	@Override
	public String toString() {
		return "IdcPacket_GetAppInfoRequest 2 | packageName:" + packageName;
	}
}
