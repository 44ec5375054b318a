/*
 * Type-4 packet carrying the page size for the list request.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求获取app列表，响应为{@link IdcPacket_GetListResponse}。
 */
public class IdcPacket_GetListRequest extends AbsIdcDataPacket {

	public static int defaultPageSize = 10;
	/**
	 * Copied from the static default when the packet is created, so changing defaultPageSize
	 * affects only packets constructed afterwards.
	 */
	public int pageSize = defaultPageSize;

	public IdcPacket_GetListRequest() {
		super(4);
	}

	@Override
	protected final void encodeProperties(JSONObject properties) {
		try {
			properties.put("pageSize", pageSize);
		} catch (JSONException e) {
			Log.e("BlankSystem", "JSONException when IdcPacket_GetListRequest.preEncodeProperties", e);
		}
	}

	@Override
	protected final void decodeProperties(JSONObject properties) {
		try {
			// A missing pageSize is logged and the value set at construction stays.
			pageSize = properties.getInt("pageSize");
		} catch (JSONException e) {
			Log.e("BlankSystem", "JSONException when IdcPacket_GetListRequest.preDecodeProperties", e);
		}
	}

	@Override
	public String toString() {
		return "IdcPacket_GetList 4";
	}
}
