/*
 * Type-5 packet carrying a batch of AppInfo entries plus isFinished and isInterrupt flags. Each
 * app is serialized into its own JSONObject and accumulated under the apps key. decodeProperties
 * reverses this, accepting either the single-object or the array form.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import com.bravoro.blank.system.magicbox.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_GetListResponse extends AbsIdcDataPacket {
	/**
	 * decodeProperties appends to this list without clearing it, so decoding into a packet that
	 * already holds apps keeps the old entries.
	 */
	public List<AppInfo> apps = new ArrayList<>();
	public boolean isFinished = false;
	public boolean isInterrupt = false;

	public IdcPacket_GetListResponse() {
		super(5);
	}

	@Override
	protected final void encodeProperties(JSONObject properties) {
		try {
			properties.put("isFinished", isFinished);
			properties.put("isInterrupt", isInterrupt);

		} catch (JSONException e) {
			Log.e("BlankSystem", "JSONException when IdcPacket_GetListResponse.preEncodeProperties ", e);
		}
		// With an empty list no apps key is written at all.
		for (AppInfo appinfo : apps) {
			JSONObject appJson = new JSONObject();
			try {
				appJson.put("packageName", appinfo.packageName);
				appJson.put("appName", appinfo.appName);
				appJson.put("iconUrl", appinfo.iconUrl);
				appJson.put("versionName", appinfo.versionName);
				appJson.put("versionCode", appinfo.versionCode);
				appJson.put("size", appinfo.size);
				appJson.put("canRemove", appinfo.canRemove);
				appJson.put("canShow", appinfo.canShow);
				appJson.put("status", appinfo.status);
				appJson.put("time", appinfo.time);
				appJson.put("progress", appinfo.progress);
				appJson.put("apkUrl", appinfo.apkUrl);
				// If any put fails, the partly filled appJson is still accumulated below, so the
				// receiver gets an entry missing the later keys.
				appJson.put("iconType", appinfo.iconType.code);
			} catch (JSONException e) {
				Log.e("BlankSystem", "JSONException when AppInfo.preEncode", e);
			}
			try {
				properties.accumulate("apps", appJson);
			} catch (JSONException e) {
				Log.e("BlankSystem", "JSONException when accumulate appinfo ", e);
			}
		}
	}

	@Override
	protected final void decodeProperties(JSONObject properties) {
		try {
			// If isFinished is missing, isInterrupt is not read either, and both keep their
			// previous values.
			isFinished = properties.getBoolean("isFinished");
			isInterrupt = properties.getBoolean("isInterrupt");
		} catch (JSONException e) {
			Log.e("BlankSystem", "JSONException when IdcPacket_GetListResponse.preDecodeProperties ", e);
		}
		// a single app is accumulated as an object, several as an array
		JSONArray appArray = properties.optJSONArray("apps");
		if (appArray == null) {
			JSONObject appJson = null;
			try {
				// With no apps key, getJSONObject throws and the list stays unchanged; only a log
				// line records it.
				appJson = properties.getJSONObject("apps");
				if (appJson != null) {
					apps.add(new AppInfo(appJson));
				}
			} catch (JSONException e) {
				Log.e("BlankSystem", "JSONException when preDecodeProperties " + appJson, e);
			}
		} else {
			int len = appArray.length();
			for (int i = 0; i < len; i++) {
				// A bad element is logged and skipped; the remaining elements are still read.
				try {
					apps.add(new AppInfo(appArray.getJSONObject(i)));
				} catch (JSONException e) {
					Log.e("BlankSystem", "JSONException when preDecodeProperties " + appArray, e);
				}
			}
		}

	}

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer(" IdcPacket_AppList : 5 | isFinished:" + isFinished + " | isInterrupt:" + isInterrupt + " | list:");
		stringBuffer.append("[");
		for (AppInfo appinfo : apps) {
			stringBuffer.append("(");
			stringBuffer.append(appinfo.toString());
			stringBuffer.append(")");
		}
		stringBuffer.append("]");
		return stringBuffer.toString();
	}
}
