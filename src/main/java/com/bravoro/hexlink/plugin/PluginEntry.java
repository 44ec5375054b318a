/*
 * Holds one installable plugin: its package name and two string resource ids, plus a subtitle and
 * click listener that callers may set later.
 */
package com.bravoro.hexlink.plugin;

import android.view.View;

public final class PluginEntry {
    public final String name;

    public final int titleRes;

    public final int infoRes;

    public String subtitle = "";

    public View.OnClickListener clickListener = null;

    public PluginEntry(String name, int titleRes, int infoRes) {
        this.name = name;
        this.titleRes = titleRes;
        this.infoRes = infoRes;
    }
}
