/*
 * Holds strategy entries for TV brands and channels, loaded from the "tvBrand" and "tvChannel"
 * arrays of a JSON object. findBrand and findChannel look an entry up by id in the matching list.
 */
package com.bravoro.hexlink.strategy;

import com.bravoro.hexlink.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TvStrategy {
    final ArrayList<StrategyEntry> brandStrategies = new ArrayList<StrategyEntry>();
    final ArrayList<StrategyEntry> channelStrategies = new ArrayList<StrategyEntry>();

    public TvStrategy() {
    }

    public TvStrategy(final JSONObject obj)
            throws JSONException
    {
        load(obj);
    }

    /**
     * Linear search where the first entry with the id wins if ids repeat; null when there is no
     * match.
     */
    public final StrategyEntry findBrand(final int id) {
        for (final StrategyEntry e : brandStrategies) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    public final StrategyEntry findChannel(final int id) {
        for (final StrategyEntry e : channelStrategies) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Each list is replaced only when its key is present, so a later load without a key keeps the
     * earlier entries; if the channel part throws, the brand list has already been replaced.
     */
    public final void load(final JSONObject obj)
            throws JSONException
    {
        parseList(obj, "tvBrand", brandStrategies);
        parseList(obj, "tvChannel", channelStrategies);
    }

    private static void parseList(final JSONObject obj, final String name, final ArrayList<StrategyEntry> strategy) throws JSONException {
        if (obj.has(name)) {
            // The list is cleared before getJSONArray, so a non-array value leaves it empty as the
            // JSONException escapes.
            strategy.clear();
            final JSONArray array = obj.getJSONArray(name);
            for (int i = 0; i < array.length(); i++) {
                // A bad entry is logged and skipped while the rest load; entries [valid, missing
                // id, valid] give two strategies.
                try {
                    strategy.add(new StrategyEntry(array.getJSONObject(i)));
                } catch (final JSONException e) {
                    Logger.error(e + " in parseStrategy when parse:" + name + "/" + i + " at " + array);
                }
            }
        }
    }
}
