/*
 * Static helpers read one typed value from a JSONObject and turn the JSONException that org.json
 * throws for a missing or unconvertible key into a default: false, 0, 0L or null.
 */
package com.bravoro.blank.system.magicbox;

import org.json.JSONException;
import org.json.JSONObject;

/** 提取 JSONObject 内的值的快捷方式。 */
public final class JsonValues {
    /**
     * A stored false and a missing key give the same result; only JSONException is caught, so a
     * null object still throws NullPointerException from every helper.
     */
    public static boolean getBooleanOrFalse(JSONObject object, String key) {
        boolean value = false;
        try {
            value = object.getBoolean(key);
        } catch (JSONException ignore) {
        }
        return value;
    }

    public static int getIntOrZero(JSONObject object, String key) {
        int value = 0;
        try {
            value = object.getInt(key);
        } catch (JSONException ignore) {
        }
        return value;
    }

    public static long getLongOrZero(JSONObject object, String key) {
        long value = 0;
        try {
            value = object.getLong(key);
        } catch (JSONException ignore) {
        }
        return value;
    }

    public static String getStringOrNull(JSONObject object, String key) {
        String value = null;
        try {
            value = object.getString(key);
        } catch (JSONException ignore) {
        }
        return value;
    }
}
