/*
 * Builds the fixed set of sync items once, when the class loads. Each item pairs a preferences key
 * and a URL with a parse step that validates the fetched text or hands it to another component.
 * Most items are TextSyncItems, so their raw text is what gets stored, and reloading re-runs
 * parse. The white list is a ListSyncItem stored as a JSON array. SyncManager walks the items
 * SparseArray, which is keyed by each item's keyHash.
 */
package com.bravoro.hexlink.sync;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.bravoro.hexlink.jsbridge.RegexFilter;
import com.bravoro.hexlink.jsbridge.ScriptRegistry;
import com.bravoro.hexlink.jsbridge.JsInjector;
import com.bravoro.hexlink.jsbridge.SoftwareFilter;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.update.HelperInfoRegistry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncRegistry {
    static final SparseArray<SyncItem> items;

    static {
        items = new SparseArray<>();
        final TextSyncItem cardInfoItem = new TextSyncItem(
                "KEY_EXTENDS_CARD_INFO", "https://api.vendor.example/card?_format=json") {
            @Override
            protected final boolean parse(final String response) {
                try {
                    // Only checks that the text is a JSON array; the parsed value is discarded and
                    // the raw text is what gets cached.
                    new JSONArray(response);
                } catch (JSONException e) {
                    Logger.error("get broken JSON , try again?");
                    return false;
                } catch (Exception e2) {
                    Logger.error("sync error when parse cardInfos", e2);
                    return false;
                }
                return true;
            }
        };

        final TextSyncItem cardConfigItem = new TextSyncItem(
                "KEY_EXTENDS_CARD_CONFIG", "https://api.vendor.example/card/config?_format=json") {
            @Override
            protected final boolean parse(final String response) {
                try {
                    // Same check as the card info item, but the text must be a JSON object.
                    new JSONObject(response);
                } catch (JSONException e) {
                    Logger.error("get broken JSON , try again?");
                    return false;
                } catch (Exception e2) {
                    Logger.error("sync error when parse cardConfigs", e2);
                    return false;
                }
                return true;
            }
        };

        // append keeps the array sorted by key even when hashes arrive out of order.
        items.append(cardInfoItem.keyHash, cardInfoItem);
        items.append(cardConfigItem.keyHash, cardConfigItem);


        final TextSyncItem filterJsItem = new TextSyncItem(
                "KEY_FILTER_JS",
                "https://api.vendor.example/hexlink/video-on-demand/filter.json") {
            @Override
            protected final boolean parse(String response) {
                try {
                    // Any exception from the parser rejects the text, so the previously accepted
                    // response stays cached.
                    ScriptRegistry.parseScripts(response);
                } catch (Exception e) {
                    Logger.error("sync error when parse filters", e);
                    return false;
                }
                return true;
            }
        };

        final TextSyncItem castVideoRegexItem = new TextSyncItem(
                "KEY_CAST_VIDEO_REGEX",
                "https://api.vendor.example/hexlink/video-on-demand/playable.json") {
            @Override
            protected final boolean parse(String response) {
                try {
                    // Same accept-or-reject pattern: a thrown exception keeps the earlier cached
                    // text and leaves synced false.
                    RegexFilter.updatePatterns(response);
                } catch (Exception e) {
                    Logger.error("sync error when parse castVideoRegexs", e);
                    return false;
                }
                return true;
            }
        };

        items.append(filterJsItem.keyHash, filterJsItem);
        items.append(castVideoRegexItem.keyHash, castVideoRegexItem);


        final TextSyncItem liveActionItem = new TextSyncItem(
                "KEY_LIVE_ACTION_WHITE_LIST",
                "https://api.vendor.example/hexlink/intent-filter.json") {
            @Override
            protected final boolean parse(String response) {
                try {
                    SoftwareFilter.syncActions(response);
                } catch (Exception e) {
                    Logger.error("sync error when parse liveActionRules", e);
                    return false;
                }
                return true;
            }
        };

        final TextSyncItem liveSoftwareItem = new TextSyncItem(
                "KEY_LIVE_SOFTWARE_INFOS",
                "https://api.vendor.example/live/live-soft?_format=json&tvch=") {
            // Starts at -1 so the first call goes ahead unless the device reports channel -1.
            int lastChannel = -1;

            // only syncs again when the channel of the connected device has changed
            @Override
            protected final boolean shouldSync() {
                final TvDevice connectedDevice = HexlinkController.getInstance().getConnectedDevice();
                int n;
                if (connectedDevice != null) {
                    n = connectedDevice.getChannel();
                } else {
                    // With no connected device the request uses channel 1.
                    n = 1;
                }
                if (this.lastChannel == n) {
                    return false;
                }
                // Example: a device on channel 5 after channel 3 gives tvch=5 and lastChannel 5; a
                // repeat call on channel 5 returns false.
                this.url = "https://api.vendor.example/live/live-soft?_format=json&tvch=" + n;
                // lastChannel is set before the fetch, so a failed fetch or rejected parse on this
                // channel is not retried until the channel changes.
                this.lastChannel = n;
                return true;
            }

            @Override
            protected final boolean parse(String response) {
                try {
                    SoftwareFilter.syncSoftware(response);
                } catch (Exception e) {
                    Logger.error("sync error when parse softwareInfos", e);
                    return false;
                }
                return true;
            }
        };

        items.append(liveActionItem.keyHash, liveActionItem);
        items.append(liveSoftwareItem.keyHash, liveSoftwareItem);


        final TextSyncItem hexlinkJsItem = new TextSyncItem(
                "KEY_HEXLINK_JS",
                "https://api.vendor.example/assets/js/hexlink.js") {
            @Override
            protected final boolean parse(String response) {
                try {
                    // The whole response is passed on as the user script; only an exception
                    // rejects it.
                    JsInjector.setUserScript(response);
                } catch (Exception e) {
                    Logger.error("sync error when parse hexlinkJs", e);
                    return false;
                }
                return true;
            }
        };

        items.append(hexlinkJsItem.keyHash, hexlinkJsItem);

        final TextSyncItem v2CardConfigItem = new TextSyncItem(
                "KEY_HEXLINK_V2_CARD_CONFIG",
                "https://api.vendor.example/v2/card/config") {
            // Always accepts, so any fetched text becomes cachedData whatever parseConfig does
            // with it.
            @Override
            protected final boolean parse(String response) {
                HexlinkController.getInstance().mediaState.parseConfig(response);
                return true;
            }
        };

        items.append(v2CardConfigItem.keyHash, v2CardConfigItem);

        final TextSyncItem tvHelperUpdateItem = new TextSyncItem(
                "KEY_HEXLINK_TV_HELPER_UPDATE_INFO",
                "https://apps.vendor.example/hexlink-tv/version.json") {
            @Override
            protected final boolean parse(String response) {
                // parse
                HelperInfoRegistry.load(response);
                // generate install info, store in registry
                TvDevice connectedDevice = HexlinkController.getInstance().getConnectedDevice();
                // Uses the same fallback as the live software item: channel 1 when no device is
                // connected.
                int channel = connectedDevice != null ? connectedDevice.getChannel() : 1;
                MarketApp installInfo = HelperInfoRegistry.createInstallInfo(channel);
                // When createInstallInfo returns null nothing is added to MarketAppRegistry; the
                // item still returns true.
                if (installInfo != null) {
                    MarketAppRegistry.put(installInfo);
                }
                return true;
            }
        };
        items.append(tvHelperUpdateItem.keyHash, tvHelperUpdateItem);

        // Keeps the allowed names in memory, stores them as a JSON array, and mirrors them into
        // ScreenConfig.pendingNames after each parse or load.
        final ListSyncItem<String> whiteList = new ListSyncItem<String>(
                "KEY_WHITE_LIST",
                "https://api.vendor.example/hexlink/app-whitelist.json") {
            @Override
            protected final boolean parse(String response) {
                boolean b;
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // Entries go into a temporary list first, so a bad element leaves the current
                    // items untouched.
                    final ArrayList<String> parsed = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // A non-string element throws ClassCastException, which the catch below
                        // turns into a rejection.
                        parsed.add((String) jsonArray.get(i));
                    }
                    synchronized (this.items) {
                        // Clear and refill under the list's lock so code locking items sees the
                        // old list or the new one, not a mix.
                        this.items.clear();
                        this.items.addAll(parsed);
                        // Called inside the lock so pendingNames matches items at the moment they
                        // are swapped.
                        this.syncPendingNames();
                        new StringBuilder().append(this.key).append(" onSyncGet:").append(this.items.size());
                        b = true;
                    }
                }
                catch (Exception ex) {
                    new StringBuilder("sync white list error.").append(ex);
                    b = false;
                }
                return b;
            }

            @Override
            protected final String serialize() {
                // Example: items a and b serialize to ["a","b"], which apply reads back into the
                // same list.
                return SyncItem.gson.toJson(this.items);
            }

            @Override
            protected final void apply(final String s) {
                final ArrayList<String> list = SyncItem.gson.fromJson(s, new TypeToken<ArrayList<String>>() {}.getType());
                // A null result, as for an empty or missing stored value, keeps the current items;
                // pendingNames is still refreshed from them.
                if (list != null) {
                    this.items = list;
                }
                this.syncPendingNames();
                new StringBuilder().append(this.key).append(" onLoad newData=").append(list);
            }

            private void syncPendingNames() {
                // Replaces the whole set rather than merging, so names dropped from the list
                // disappear here too.
                ScreenConfig.pendingNames.clear();
                ScreenConfig.pendingNames.addAll(this.items);
            }
        };
        items.append(whiteList.keyHash, whiteList);
    }
}
