/*
 * Type-9 packet carrying a package name, status, progress and error code as four JSON keys.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_AppStatus extends AbsIdcDataPacket {

	public String packageName;
	public int appStatus;
	public int progress;
	public int errorCode;

	public IdcPacket_AppStatus(){
		super(9);
	}
	
	@Override
	protected final void decodeProperties(JSONObject properties) {
		// Decode failures are only logged, so AbsIdcDataPacket.a still returns true for a body
		// that lacks progress, appStatus or errorCode.
		try {
            // A missing packageName is set to null; another missing key stops decoding here, and
            // the fields after it keep their previous values.
            packageName = properties.optString("packageName", null);
            progress = properties.getInt("progress");
            appStatus = properties.getInt("appStatus");
            errorCode = properties.getInt("errorCode");
        } catch (JSONException e) {
            Log.d( "magic", e.toString());
        }
	}

	@Override
	protected final void encodeProperties(JSONObject properties) {
			try {
                // JSONObject.put removes the key when the value is null, so a null packageName is
                // left out and the receiver's optString turns it back into null.
                properties.put("packageName", packageName);
                properties.put("progress", progress);
                properties.put("appStatus", appStatus);
                properties.put("errorCode", errorCode);
            } catch (JSONException e) {
                Log.d("JSONException when preEncodeProperties " + properties , e.toString());
            }
	}
	
	
	@Override
	public String toString() {
		return "IdcPacket_DownloadStatus 9 | packageName:" + packageName
                + " | status:" + appStatus + " | progress:" + progress;
	}
}
