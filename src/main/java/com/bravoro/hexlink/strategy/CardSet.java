/*
 * Holds three ordered lists of page tags and can fill any of them from JSON. The copy constructor
 * clones each list shallowly, so a copy's lists can be changed independently while sharing the
 * same PageTag values.
 */
package com.bravoro.hexlink.strategy;

import com.bravoro.hexlink.home.PageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardSet implements Cloneable {
    /**
     * Wrapper that holds one CardSet reference in a final field.
     */
    public static class Holder {
        public final CardSet set;

        public Holder(CardSet set) {
            this.set = set;
        }
    }

    public ArrayList<PageTag> cards = new ArrayList<PageTag>();
    public ArrayList<PageTag> suggest = new ArrayList<PageTag>();
    public ArrayList<PageTag> preview = new ArrayList<PageTag>();

    public CardSet() {
    }

    public CardSet(CardSet other) {
        //noinspection unchecked
        cards = (ArrayList<PageTag>) other.cards.clone();
        //noinspection unchecked
        suggest = (ArrayList<PageTag>) other.suggest.clone();
        //noinspection unchecked
        preview = (ArrayList<PageTag>) other.preview.clone();
    }

    /**
     * If the key is missing, the list is untouched and the result is false. Otherwise the list is
     * cleared and only recognised tags are kept, so ["a", "bogus"] with an unknown "bogus" yields
     * one entry. A present but empty array still returns true, and a non-array value throws
     * JSONException.
     */
    public static boolean parseCardList(final JSONObject obj, final String name, final ArrayList<PageTag> cards)
            throws JSONException
    {
        boolean valid = false;
        if (obj.has(name)) {
            cards.clear();
            final JSONArray array = obj.getJSONArray(name);
            for (int i = 0; i < array.length(); i++) {
                final String tag = array.getString(i);
                final PageTag pageTag = PageTag.fromTag(tag);
                if (pageTag != PageTag.unknown) {
                    cards.add(pageTag);
                }
            }
            valid = true;
        }
        return valid;
    }
}
