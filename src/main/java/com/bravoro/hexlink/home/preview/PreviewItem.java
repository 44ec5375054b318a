/*
 * Represents one preview tile behind the PreviewEntry interface, built from explicit strings, from
 * a JSON object sent by the preview service, or from a PageTag whose title, icon and url come from
 * PageTag's lookup tables. Fields start as empty strings, 0 and unknown, so a missing JSON key
 * leaves its default in place. Built-in tiles carry a drawable in iconRes, while remote ones carry
 * an icon string.
 */
package com.bravoro.hexlink.home.preview;

import com.bravoro.hexlink.home.PageTag;

import org.json.JSONObject;

final public class PreviewItem implements PreviewEntry {
    private String icon = "";
    public String subtitle = "";
    public int height = 0;

    public String title = "";
    private String url = "";
    public int iconRes = 0;
    public PageTag tag = PageTag.unknown;

    @Deprecated public PreviewItem() {
    }

    public PreviewItem(String title, String icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }

    /**
     * Only keys that are present overwrite defaults; values go through String.valueOf, so a
     * numeric title 5 becomes "5".
     */
    public PreviewItem(JSONObject object) {
        if (object == null) {
            return;
        }
        if (object.has("icon")) {
            icon = String.valueOf(object.opt("icon"));
        }
        if (object.has("title")) {
            title = String.valueOf(object.opt("title"));
        }
        if (object.has("url")) {
            url = String.valueOf(object.opt("url"));
        }
        if (object.has("tag")) {
            tag = PageTag.fromTag((String) object.opt("tag"));
        }
        if (object.has("height")) {
            // optInt gives 0 when the value is not a number.
            height = object.optInt("height");
        }
    }

    /**
     * title and url come back null for tags without entries, e.g. shortcut gives a null title and
     * null url but the store icon.
     */
    public PreviewItem(PageTag tag) {
        this.tag = tag;
        title = PageTag.getTitle(tag);
        iconRes = PageTag.getIconRes(tag);
        url = PageTag.getUrl(tag);
    }

    @Override public final int getIconRes() {
        return iconRes;
    }

    @Override public final String getIcon() {
        return icon;
    }

    @Override public final String getTitle() {
        return title;
    }

    @Override public final String getUrl() {
        return url;
    }

    @Override public final PageTag getTag() {
        return tag;
    }

    @Override public final String toString() {
        return "PreviewItem:icon=" + icon + ",title=" + title + ",url=" + url;
    }
}
