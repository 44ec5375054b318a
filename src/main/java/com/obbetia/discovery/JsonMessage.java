/*
 * Thin wrapper over an org.json JSONObject, used for type/cmd/param protocol messages. The parsing
 * constructors fall back to an empty object when the text is not valid JSON. get returns null for
 * a missing key and prints the stack trace instead of throwing.
 */
package com.obbetia.discovery;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMessage {
	private JSONObject json;

	public JsonMessage(byte[] str, int len) {
		String s = new String(str, 0, len);
		this.json = new JSONObject();
		try {
			this.json = new JSONObject(s);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public JsonMessage(String str) {
		json = new JSONObject();
		try {
			json = new JSONObject(str);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object is kept as given. With null, get returns null, put does nothing and toString
	 * returns an empty string.
	 */
	public JsonMessage(JSONObject jsonObject) {
		json = jsonObject;
	}

	public JsonMessage() {
		json = new JSONObject();
	}

	@Override
	public final String toString() {
		String tmp = "";
		if(json != null) {
			try {
				tmp = json.toString();
			} catch(Exception e) {
				tmp = null;
			}
		}
		return tmp;
	}

	public final String get(String name) {
		String str = null;
		if(json != null) {
			try {
				str = json.getString(name);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	public final void put(String key, String value) {
		if(json != null) {
			try {
				json.put(key, value);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
