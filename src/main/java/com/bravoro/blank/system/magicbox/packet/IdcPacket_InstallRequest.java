/*
 * Type-7 packet carrying a package name, app name, APK and icon URLs, an APK size and a
 * versionNeeded integer.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.util.Log;

import com.bravoro.blank.system.magicbox.JsonValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求安装一个apk
 */
public class IdcPacket_InstallRequest extends AbsIdcDataPacket {

    public String packageName;
    public String appName;
    public String apkUrl;
    public String iconUrl;
    /**
     * apkSize is sent and read as a string rather than a number.
     */
    public String apkSize;
    public int versionNeeded;

    public IdcPacket_InstallRequest() {
        super(7);
    }

    @Override
    protected final void decodeProperties(JSONObject properties) {
        // Each field is read on its own through JsonValues. Since this method declares no checked
        // exceptions, none of these reads can abort the others with a JSONException.
        packageName = JsonValues.getStringOrNull(properties, "packageName");
        apkUrl = JsonValues.getStringOrNull(properties, "apkUrl");
        appName = JsonValues.getStringOrNull(properties, "appName");
        iconUrl = JsonValues.getStringOrNull(properties, "iconUrl");
        apkSize = JsonValues.getStringOrNull(properties, "apkSize");
        versionNeeded = JsonValues.getIntOrZero(properties,"versionNeeded");
    }

    @Override
    protected final void encodeProperties(JSONObject properties) {
            try {
                // Key order does not matter because the receiver looks each key up by name; a null
                // field is omitted by put.
                properties.put("packageName", packageName);
                properties.put("apkUrl", apkUrl);
                properties.put("iconUrl", iconUrl);
                properties.put("appName", appName);
                properties.put("apkSize", apkSize);
                properties.put("versionNeeded",versionNeeded);
            } catch (JSONException e) {
                Log.d("JSONException when preEncodeProperties " + properties, e.toString());
            }
    }

    @Override
    public String toString() {
        return "IdcPacket_Install 7" +
                " | packageName:" + packageName + " | apkUrl" + apkUrl +
                " | apkSize:" + apkSize;
    }
}
