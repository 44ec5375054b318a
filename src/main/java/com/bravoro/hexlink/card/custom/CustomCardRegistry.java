package com.bravoro.hexlink.card.custom;

import android.content.Context;
import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The extra cards the server lists (sync key KEY_EXTENDS_CARD_INFO, kept by SyncManager), those
 * with a page address.
 */
public final class CustomCardRegistry {
	public static final ArrayList<CustomCard> cards = new ArrayList<>();

	/**
	 * Reads the list as last synced and saved.
	 */
	public static void load() {
		String json = HexlinkApplication.getInstance().getSharedPreferences("SHARE_NAME_SYNC_DATA", Context.MODE_PRIVATE)
				.getString("KEY_EXTENDS_CARD_INFO", "[]");
		synchronized (cards) {
			cards.clear();
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject card = array.optJSONObject(i);
					if (card != null && card.has("url")) {
						cards.add(new CustomCard(card.getString("url")));
					}
				}
			} catch (JSONException e) {
				Logger.error("card", "broken card list", e);
			}
		}
	}

	public static final class CustomCard {
		public final String url;

		CustomCard(String url) {
			this.url = url;
		}
	}
}
