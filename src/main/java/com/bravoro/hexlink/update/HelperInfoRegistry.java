/*
 * Static table of update entries keyed by channel id, filled by load from a JSON object whose
 * values are entries. createInstallInfo takes the entry for a channel, or else the channel 1
 * entry, and turns it into a MarketApp. That app gets the app's display name, a fixed icon URL, a
 * changelog chosen by the default locale, and an empty version name and checksum.
 */
package com.bravoro.hexlink.update;

import android.util.SparseArray;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketApp;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class HelperInfoRegistry {
    private static final SparseArray<AppUpdateInfo> helperInfos = new SparseArray<>();

    public static void load(String totalText) {
        try {
            JSONObject totalJson = new JSONObject(totalText);
            for (Iterator it = totalJson.keys(); it.hasNext(); ) {
                String appJson = (String) it.next();
                AppUpdateInfo info = new AppUpdateInfo(totalJson.getJSONObject(appJson));

                // An entry with the same channel id as an earlier one replaces it, and entries
                // from earlier load calls remain.
                helperInfos.append(info.channelId, info);
            }
        } catch (JSONException e) {
            // A parse error ends the loop and keeps the entries already added.
            Logger.error("update helper info", e);
        }
    }

    /**
     * Create the install info for SBRC client, according to the current channel.
     * Falls back to channel 1 when the given channel is unknown.
     */
    public static MarketApp createInstallInfo(int channel) {
        AppUpdateInfo deviceInfo = helperInfos.get(channel);
        AppUpdateInfo genericInfo = helperInfos.get(1);
        // Channel 7 with no entry falls back to channel 1; when neither exists the result is null.
        AppUpdateInfo chosenInfo = deviceInfo != null ? deviceInfo : genericInfo;

        if (chosenInfo == null) {
            return null;
        }

        String packageName = chosenInfo.packageName;

        String displayName = HexlinkApplication.getInstance().getResources()
                .getString(R.string.hex_link);

        String downloadUrl = chosenInfo.downloadUrl;

        ChangelogText changelog = chosenInfo.changelog;
        String language = Locale.getDefault().getLanguage();
        String changelogStr;
        // For any zh language, the countries TW, HK and MO get the zhTw text and every other
        // country the zhCn text. Every other language gets the en text.
        if (language.contains("zh")) {
            switch (Locale.getDefault().getCountry()) {
                case "TW":
                case "HK":
                case "MO":
                    changelogStr = changelog.zhTw;
                    break;
                default:
                    changelogStr = changelog.zhCn;
                    break;
            }
        } else {
            changelogStr = changelog.en;
        }

        int versionCode = chosenInfo.versionCode;
        String versionName = "";
        String sha256 = "";
        return new MarketApp(packageName, displayName,
                downloadUrl, changelogStr, "https://apps.tvstore.example/sbrc-services/icon.png",
                versionCode, versionName, sha256);
    }
}
