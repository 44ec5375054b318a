/*
 * Holds one update entry read from a JSON object with the opt getters. Missing string keys become
 * empty strings and missing numbers become 0. A null object leaves every field at its default,
 * including a null changelog.
 */
package com.bravoro.hexlink.update;

import org.json.JSONObject;

/**
 * Data source for remote app downloads.
 */
public final class AppUpdateInfo {
    ChangelogText changelog;

    int channelId;

    String downloadUrl;

    private String downloadUrlWithoutCdn;

    String packageName;

    private String sha1;

    private String version;

    int versionCode;

    public AppUpdateInfo(JSONObject json) {
        if (json != null) {
            changelog = new ChangelogText(json.optJSONObject("changelog"));
            // The helper registry stores entries under this id, so an entry without channelId is
            // stored under 0.
            channelId = json.optInt("channelId");
            downloadUrl = json.optString("downloadUrl");
            downloadUrlWithoutCdn = json.optString("downloadUrlWithoutCdn");
            packageName = json.optString("packageName");
            sha1 = json.optString("sha1");
            version = json.optString("version");
            versionCode = json.optInt("versionCode");
        }
    }

    @Override
    public String toString() {
        return "SbrcAppInfo:channelId=" + channelId + ", " +
                "downloadUrl=" + downloadUrl + ", "
                + "versionCode=" + versionCode + ", " + "sha1=" + sha1;
    }
}
