/*
 * Parses one strategy rule from a JSON object: a required integer id, a priority that defaults to
 * 0, and three optional lists of page tags. Unlike CardSet.parseCardList, unrecognised tags are
 * kept here as PageTag.unknown. A missing list is stored as null rather than as an empty list, so
 * null means not specified and empty means specified as none.
 */
package com.bravoro.hexlink.strategy;

import com.bravoro.hexlink.home.PageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StrategyEntry {
    public final int id;
    public final int priority;

    public final ArrayList<PageTag> cards;
    public final ArrayList<PageTag> suggest;
    public final ArrayList<PageTag> preview;

    public StrategyEntry(final JSONObject obj) throws JSONException {
        // A missing or non-integer id throws JSONException, which TvStrategy.parseList catches to
        // skip just this entry.
        id = obj.getInt("id");
        priority = obj.has("priority") ? obj.getInt("priority") : 0;

        if (obj.has("cards")) {
            cards = new ArrayList<PageTag>();
            final JSONArray array = obj.getJSONArray("cards");
            for (int i = 0; i < array.length(); i++) {
                cards.add(PageTag.fromTag(array.getString(i)));
            }
        } else {
            cards = null;
        }

        if (obj.has("suggest")) {
            suggest = new ArrayList<PageTag>();
            final JSONArray array = obj.getJSONArray("suggest");
            for (int i = 0; i < array.length(); i++) {
                suggest.add(PageTag.fromTag(array.getString(i)));
            }
        } else {
            suggest = null;
        }

        if (obj.has("preview")) {
            preview = new ArrayList<PageTag>();
            final JSONArray array = obj.getJSONArray("preview");
            for (int i = 0; i < array.length(); i++) {
                preview.add(PageTag.fromTag(array.getString(i)));
            }
        } else {
            preview = null;
        }
    }
}
