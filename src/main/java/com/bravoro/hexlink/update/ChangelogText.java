/*
 * Holds one changelog in three locales, read from a JSON object. Missing keys give empty strings,
 * and a null object leaves all three null.
 */
package com.bravoro.hexlink.update;

import org.json.JSONObject;

public final class ChangelogText {
    String en;

    String zhCn;

    String zhTw;

    /** Json format is:
     * {
     *   "en": "en_changelog",
     *   "zh_rCN": "cn_changelog",
     *   "zh_rTW": "tw_changelog"
     * }
     */
    public ChangelogText(JSONObject json) {
        if (json != null) {
            en = json.optString("en");
            zhCn = json.optString("zh_rCN");
            zhTw = json.optString("zh_rTW");
        }
    }
}
