/*
 * Runs sync, save and load over every item in the registry, with one private SharedPreferences
 * file for storage. The methods are synchronized on the manager, so two bulk passes on one
 * instance do not interleave.
 */
package com.bravoro.hexlink.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

public final class SyncManager {
    public static SyncManager instance;
    private SharedPreferences prefs;

    public SyncManager(Context context) {
        this.prefs = context.getSharedPreferences("SHARE_NAME_SYNC_DATA", Context.MODE_PRIVATE);
    }

    public static TextSyncItem find(String s) {
        // Looks an item up by its key string, hashed the same way the registry indexes it.
        return (TextSyncItem) SyncRegistry.items.get(s.hashCode());
    }

    public final synchronized void syncAll() {
        SparseArray<SyncItem> items = SyncRegistry.items;
        for (int i = 0; i < items.size(); i++) {
            // SparseArray keeps keys sorted, so items run in ascending hash order, not the order
            // they were registered.
            items.get(items.keyAt(i)).sync();
        }
        new StringBuilder("SyncCollection sync completed:").append(items.size());
    }

    public final synchronized void saveAll() {
        SparseArray<SyncItem> items = SyncRegistry.items;
        for (int i = 0; i < items.size(); i++) {
            items.get(items.keyAt(i)).save(prefs);
        }
    }

    public final synchronized void loadAll() {
        SparseArray<SyncItem> items = SyncRegistry.items;
        for (int i = 0; i < items.size(); i++) {
            items.get(items.keyAt(i)).load(prefs);
        }
        new StringBuilder("SyncCollection load completed:").append(items.size());
    }
}
