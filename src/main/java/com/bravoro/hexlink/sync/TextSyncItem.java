/*
 * Stores each item as raw fetched text: serialize returns the last accepted response, and apply
 * re-runs parse on the stored text.
 */
package com.bravoro.hexlink.sync;

public abstract class TextSyncItem extends SyncItem {
    protected TextSyncItem(String key, String url) {
        super(key, url);
    }

    final protected String serialize() {
        return this.cachedData;
    }

    final protected void apply(String s) {
        this.parse(s);
    }

    /**
     * Fetches the item again now.
     */
    public final void reload() {
        sync();
    }
}
