package com.bravoro.hexlink.jsbridge;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

public final class RegexFilter {
    public RegexFilter() {
        if(patterns.isEmpty()) {
            compilePatterns();
        }

    }

    private static final void compilePatterns() {
        patterns.clear();
        Iterator<String> iterator = patternStrings.iterator();

        while(iterator.hasNext()) {
            String pattern = iterator.next();
            patterns.add(Pattern.compile(pattern));
        }

    }

    public static final boolean updatePatterns(String raw) {
        boolean updated = false;

        try {
            JSONArray array = new JSONArray(raw);
            ArrayList<String> fresh = new ArrayList<>(array.length());
            for(int i = 0; i < array.length(); ++i) {
                String item = (String)array.get(i);
                Pattern.compile(item);
                fresh.add(item);
            }

            synchronized(patternStrings) {
                patternStrings.clear();
                patternStrings.addAll(fresh);

                compilePatterns();
                updated = true;
            }
        } catch (JSONException | ClassCastException | PatternSyntaxException e) {
            Logger.error("broken regex data", e);
        }

        return updated;
    }

    /**
     * True when one of the synced patterns is found in the url. When none is, the pattern list is
     * fetched again in the background.
     */
    public final boolean matches(String url) {
        synchronized(patternStrings) {
            for (Pattern pattern : patterns) {
                if (url != null && pattern.matcher(url).find()) {
                    return true;
                }
            }
        }
        HexlinkController.postNetwork(new RegexReloadTask(this));
        return false;
    }

    public static int version = 2;

    public static final ArrayList<String> patternStrings = new ArrayList<>(5);
    public static final ArrayList<Pattern> patterns = new ArrayList<>(5);

}
