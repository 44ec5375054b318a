/*
 * Base for sync items whose data is a list of parsed entries.
 */
package com.bravoro.hexlink.sync;

import java.util.ArrayList;

public abstract class ListSyncItem<T> extends SyncItem {
    ArrayList<T> items = new ArrayList<>();

    public ListSyncItem(String key, String url) {
        super(key, url);
    }
}
