/*
 * Type-8 packet carrying a package name and an integer result.
 */
package com.bravoro.blank.system.magicbox.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_InstallResponse extends AbsIdcDataPacket {
	public String packageName;
	public int result;

	public IdcPacket_InstallResponse() {
		super(8);
	}

	@Override
	protected final void decodeProperties(JSONObject properties) {
			try{
				// If packageName is missing, it is set to null and result is still read.
				packageName =  properties.optString("packageName", null);
				// A missing result is swallowed silently, leaving result at its prior value, which
				// is 0 for a fresh packet.
				result = properties.getInt("result");
			}catch(JSONException e){}
	}

	@Override
	protected final void encodeProperties(JSONObject properties) {
			try{
				// A null packageName is omitted by put, which matches the optString fallback on
				// the receiving side.
				properties.put("packageName",packageName);
				properties.put("result",result);
			}catch(JSONException e){}
	}


	@Override
	public String toString() {
		return "IdcPacket_Install 8" +
                " | packageName:" + packageName + " | result" + result;
	}
}
