package com.bravoro.hexlink.model;

/**
 * Immutable set of app fields, stored exactly as given, null strings included, with no checks.
 */
public final class AppInfoRecord {
    public final int kind;
    public final int version;
    public final int code;
    public final String label;
    public final String iconPath;
    
    public AppInfoRecord(final int kind,
                         final int version,
                         final int code,
                         final String label,
                         final String iconPath) {
        this.kind = kind;
        this.version = version;
        this.code = code;
        this.label = label;
        this.iconPath = iconPath;
    }
}
