/*
 * Turns an integer from the app's manifest metadata into four on/off feature flags and exposes the
 * metadata's channel value. Every flag starts disabled until loadConfig runs. metaData starts null
 * and getChannel dereferences it, so loadConfig has to come first.
 */
package com.bravoro.hexlink.blanksystem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FeatureConfig {
    public static final class FeatureFlag {
        /**
         * Each flag starts disabled and holds a single-bit mask.
         */
        public FeatureFlag(int rawFlag) {
            super();
            this.enabled = false;
            this.mask = rawFlag;
        }

        public boolean enabled;
        final int mask;

        @Override
        public final String toString() {
            return "Mask:" + this.mask + ", isEnable:" + this.enabled;
        }
    }

    public FeatureConfig() {
        super();
    }

    public static final void loadConfig(Context context) {
        try {
            // 128 is PackageManager.GET_META_DATA; without it the returned ApplicationInfo has no
            // metaData bundle.
            FeatureConfig.metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
        }
        catch(PackageManager.NameNotFoundException e) {
        }

        // A missing BRAVORO_CONFIG key reads as 0, which disables every flag.
        int flag = FeatureConfig.metaData.getInt("BRAVORO_CONFIG");
        FeatureConfig.FeatureFlag[] flags = FeatureConfig.allFlags;
        for(int i = 0; i < flags.length; ++i) {
            // A flag is enabled only when all its mask bits are set. For example, BRAVORO_CONFIG =
            // 10 (binary 1010) enables flagOne (2) and flagThree (8).
            flags[i].enabled = (flags[i].mask &flag) == flags[i].mask;
        }
    }

    public static final String getChannel() {
        // A missing UMENG_CHANNEL entry falls back to "unknown".
        String channel = FeatureConfig.metaData.getString("UMENG_CHANNEL");
        if(channel == null) {
            channel = "unknown";
        }

        return channel;
    }

    public static final Bundle getMetaData() {
        return FeatureConfig.metaData;
    }

    public static final FeatureFlag flagFour = new FeatureFlag(16);
    public static final FeatureFlag flagOne = new FeatureFlag(2);
    private static Bundle metaData = null;
    public static final FeatureFlag flagThree = new FeatureFlag(8);
    public static final FeatureFlag flagTwo = new FeatureFlag(4);

    /**
     * Declared after the four flags, so the array picks them up already built; moved above them,
     * it would be filled with nulls.
     */
    private static final FeatureFlag[] allFlags = new FeatureFlag[]
            {flagOne, flagTwo, flagThree, flagFour};
}
