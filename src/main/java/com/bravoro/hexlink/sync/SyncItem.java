/*
 * Fetches text from an item's URL, lets the subclass parse it, and keeps the accepted text so it
 * can be written to and read back from SharedPreferences. sync calls shouldSync, then fetches and
 * parses; save stores serialize's output under the key; load hands the stored string to apply.
 * synced and cachedData change only after a fetch succeeds.
 */
package com.bravoro.hexlink.sync;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.http.HttpUtils;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public abstract class SyncItem {
    static final Gson gson = new Gson();
    public final int keyHash;
    public final String key;
    public String url;
    protected boolean synced = false;
    protected String cachedData = null;

    protected SyncItem(final String key, final String url) {
        super();
        this.key = key;
        // Cached so the registry can index items in a SparseArray by the key's String.hashCode.
        this.keyHash = key.hashCode();
        this.url = url;
    }

    protected boolean shouldSync() {
        return true;
    }

    /**
     * A failed fetch is logged and leaves synced and cachedData as they were.
     */
    public final void sync() {
        if (!this.shouldSync()) {
            Logger.error("onSyncStart false, not sync");
        } else {
            try {
                final String text = HttpUtils.fetchText(this.url);
                final boolean parse = this.parse(text);
                if (parse) {
                    this.synced = true;
                    this.cachedData = text;
                }
                else {
                    // On rejection cachedData keeps the last accepted text, so save still stores
                    // the previous good data.
                    this.synced = false;
                }
            }
                catch (IOException ex) {
                    Logger.error("Exception sync:" + this.key, ex);
                }
                catch (InterruptedException ex2) {
                    Logger.error("Exception sync:" + this.key, ex2);
                }
                catch (ExecutionException ex3) {
                    Logger.error("Exception sync:" + this.key, ex3);
                }
        }
    }

    // store the serialized data in the preferences under the key
    public final void save(SharedPreferences preferences) {
        SharedPreferences.Editor edit = preferences.edit();
        final String serialize = this.serialize();
        // Empty or null output writes nothing, leaving any earlier stored value in place.
        if (TextUtils.isEmpty(serialize)) {
        }
        else {
            edit.putString(this.key, serialize);
            edit.commit();
            new StringBuilder().append(this.key).append(" store:").append(serialize);
        }
    }

    public final void load(final SharedPreferences preferences) {
        // A missing key gives an empty string, which apply receives like any stored value.
        final String s = preferences.getString(this.key, "");
        this.apply(s);
        new StringBuilder().append(this.key).append(" load :").append(s);
    }

    protected abstract boolean parse(final String p0);

    protected abstract String serialize();

    protected abstract void apply(final String p0);
}
