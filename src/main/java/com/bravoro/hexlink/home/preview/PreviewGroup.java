/*
 * Holds one row of preview entries for a PageTag together with the style the row is drawn in.
 * Items arrive in three ways: parsed from a JSON object at construction, fetched by refresh from
 * the preview service and stored in the static itemsByTag cache, or handed in by PreviewManager
 * through setItems. refresh and setItems both end by pushing the current list to every registered
 * PreviewListener. refresh blocks on the network, so PreviewManager runs it on its network thread.
 */
package com.bravoro.hexlink.home.preview;

import android.util.Log;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class PreviewGroup {
    /**
     * Shared by all groups and keyed by tag; it stores the very list a group refreshed into, and
     * PreviewManager passes that same list object to later groups with the same tag.
     */
    static final HashMap<PageTag, ArrayList<PreviewEntry>> itemsByTag = new HashMap<>();

    private PreviewHost host = null;

    /**
     * Default for any tag the tag constructor does not list, e.g. webview_youku or video_bestv.
     */
    public PreviewStyle style = PreviewStyle.LIVE_LIKE;

    public PageTag tag = PageTag.unknown;
    public ArrayList<PreviewEntry> items = new ArrayList<>();
    public int titleRes;

    private String styleName;

    private final CopyOnWriteArrayList<PreviewListener> listeners = new CopyOnWriteArrayList<>();

    @Deprecated public PreviewGroup() {
    }

    public PreviewGroup(PageTag tag) {
        this.tag = tag;
        // Example: konka_appstore gets APPSTORE_LIKE and the shared store title from
        // PageTag.getTitleRes.
        switch (tag) {
            case shortcut:
                style = PreviewStyle.SHORTCUT;
                break;
            case webview_zte9_sports:
                style = PreviewStyle.LIVE_SPORT_LIKE;
                break;
            case video_live:
                style = PreviewStyle.LIVE_LIKE;
                break;
            case my_application:
                style = PreviewStyle.RECENTLY_APP_LIKE;
                break;
            case zte9_appstore:
            case konka_appstore:
            case znds_appstore:
            case shafa_appstore:
            case coocaa_appstore:
            case recommend_application:
                style = PreviewStyle.APPSTORE_LIKE;
                break;
            case discover:
                style = PreviewStyle.DISCOVER_LIKE;
                break;
        }
        // Stays 0 for shortcut and unknown, which have no title resource.
        titleRes = PageTag.getTitleRes(tag);
    }

    /**
     * titleRes is not set here and stays 0; a null object leaves tag unknown, style LIVE_LIKE and
     * an empty list.
     */
    public PreviewGroup(JSONObject object) {
        if (object == null) {
            return;
        }

        // 添加应用信息
        if (object.has("data")) {
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                items.clear();
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for non-object entries, and PreviewItem(null) keeps
                    // its defaults, so such entries still add a blank item.
                    items.add(new PreviewItem(array.optJSONObject(i)));
                }
            }
        }

        // add style
        if (object.has("style")) {
            styleName = String.valueOf(object.opt("style"));
            try {
                // An unknown style name is only logged and the previous style, LIVE_LIKE by
                // default, is kept.
                style = PreviewStyle.valueOf(styleName);
            } catch (IllegalArgumentException e) {
                Log.w("style", "unknown preview style: " + styleName);
            }
        }

        // 添加类型
        if (object.has("tag")) {
            // Unrecognized tag strings are logged by fromTag and become unknown.
            tag = PageTag.fromTag((String) object.opt("tag"));
        } else {
            tag = PageTag.unknown;
        }
    }

    /**
     * Returns true once a response is fetched and parsed, false on any listed error; parsing
     * happens before the lock, so a bad response leaves the old items and the cache untouched.
     */
    public final boolean refresh() {
        // The tag name is appended as-is, e.g. "...?tag=video_live".
        final String url = "https://api.preview-service.example/v2/preview?tag=" + tag;
        try {
            String now = HttpUtils.fetchText(url);
            JSONArray array = new JSONArray(now);
            boolean hasChanged = false;
            synchronized (this) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                // Clears and refills the existing list object so listeners and the cache that
                // already hold it see the new contents.
                items.clear();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.optJSONObject(i);
                    PreviewItem item = new PreviewItem(object);
                    items.add(item);
                }
                itemsByTag.put(tag, items);
                // notifyListeners is synchronized on this too; the lock is reentrant, so calling
                // it inside this block does not deadlock.
                notifyListeners();
                hasChanged = true;
            }
            return hasChanged;
        } catch (IOException | InterruptedException | JSONException | ExecutionException e) {
            Log.e("update", "error when updating :" + url, e);
            return false;
        }
    }

    /**
     * Replaces the list reference rather than copying into it, then notifies; PreviewManager uses
     * it for recent apps and cached lists.
     */
    final void setItems(ArrayList<PreviewEntry> items) {
        this.items = items;
        notifyListeners();
    }

    // --------------------------------- listeners ----------------------------------------------

    private synchronized void notifyListeners() {
        // Listeners run on the caller's thread while this group's lock is held, which for refresh
        // is the network thread.
        if (items == null) {
            return;
        }
        // CopyOnWriteArrayList iterates a snapshot, so a listener may add or remove listeners
        // during the callback.
        for (PreviewListener listener : listeners) {
            listener.onItemsChanged(items);
        }
    }

    public final synchronized void addListener(PreviewListener listener) {
        listeners.add(listener);
    }

    public final synchronized boolean removeListener(PreviewListener listener) {
        return listeners.remove(listener);
    }

    // types

    public enum PreviewStyle {
        /**
         * Each style picks an item layout, a grid column count and whether the row shows its title
         * and a badge; LIVE_LIKE and LIVE_SPORT_LIKE share one layout and differ only in the
         * badge.
         */
        SHORTCUT(R.layout.item_preview_shortcut, 4, false, false),
        RECENTLY_APP_LIKE(R.layout.item_preview_app_store, 4, true, true),
        LIVE_LIKE(R.layout.item_preview_live, 2, true, true),
        LIVE_SPORT_LIKE(R.layout.item_preview_live, 2, true, false),
        APPSTORE_LIKE(R.layout.item_preview_app_store, 4, true, true),
        DISCOVER_LIKE(R.layout.item_preview_discover, 3, true, false);

        public final int layoutRes;
        public final int columns;
        public final boolean showTitle;
        public final boolean showBadge;

        PreviewStyle(int layoutRes, int columns, boolean showTitle, boolean showBadge) {
            this.layoutRes = layoutRes;
            this.columns = columns;
            this.showTitle = showTitle;
            this.showBadge = showBadge;
        }
    }

    public interface PreviewHost {

    }

    public interface PreviewListener {
        /**
         * Receives the group's own list, not a copy.
         */
        void onItemsChanged(ArrayList<PreviewEntry> items);
    }

}
