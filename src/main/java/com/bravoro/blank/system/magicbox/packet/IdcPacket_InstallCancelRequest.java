/*
 * Type-10 packet carrying a single packageName key.
 */
package com.bravoro.blank.system.magicbox.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_InstallCancelRequest extends AbsIdcDataPacket {
    public String packageName;

	public IdcPacket_InstallCancelRequest() {
		super(10);
	}

	@Override
	protected final void decodeProperties(JSONObject properties) {
			try{
				// A missing key is ignored without any log, leaving packageName unchanged while
				// the packet still decodes as successful.
				packageName =  properties.getString("packageName");
			}catch(JSONException e){}
	}

	@Override
	protected final void encodeProperties(JSONObject properties) {
			try{
				// put drops a null packageName, giving an empty JSON object.
				properties.put("packageName",packageName);
			}catch(JSONException e){}
	}

	@Override
	public String toString() {
		return "IdcPacket_InstallCancel 10" +
                " | packageName:" + packageName;
	}
}
