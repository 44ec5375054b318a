package com.bravoro.hexlink.sbrc;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bravoro.blank.system.ApplicationInfo;
import com.bravoro.blank.system.util.LaunchSpec;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import bravoro.sbrc.client.AppInfo;

import java.util.ArrayList;

/**
 * Preview tile for one app installed on the TV, built from either an SBRC AppInfo or an
 * ApplicationInfo. Every field except iconUrl is fixed at construction.
 */
public final class TvApp implements PreviewEntry {

    public static final int KIND_APP = ScreenConfig.Tile.width;

    public static final int KIND_SHORTCUT = ScreenConfig.Tile.height;

    public final String appName;

    public final String packageName;

    public final LaunchSpec launchAction;

    public final int version;

    String iconUrl;

    public final boolean hidden;

    public final boolean systemApp;

    static final ImageLoader imageLoader = ImageLoader.getInstance();

    public TvApp(AppInfo app) {
        appName = app.name;
        packageName = app.packageName;
        launchAction = LaunchSpec.parse(app.launchAction);
        version = app.version;
        iconUrl = "hexlink://tvicon/" + launchAction.source;
        hidden = app.isHiddenApp;
        systemApp = app.isSystemApp;
    }

    public TvApp(ApplicationInfo apps) {
        appName = apps.name;
        packageName = apps.packageId;
        launchAction = apps.launchAction;
        // Falls back to 0 when versionCode holds no value.
        version = apps.versionCode.or(0).intValue();
        // A null or empty icon URL leaves iconUrl null, so getIcon returns null.
        if (!TextUtils.isEmpty(apps.iconUrl)) {
            iconUrl = apps.iconUrl;
        }
        hidden = apps.hiddenApp;
        systemApp = apps.systemApp;
    }

    /**
     * Holds one entry; getSystemServices hands out this same list, so a caller's changes affect
     * every later caller.
     */
    private static ArrayList<String> systemServices = new ArrayList<String>(2);

    static {
        systemServices.add("bravoro.sbrc.services");
    }

    public static final ArrayList<String> getSystemServices() {
        return systemServices;
    }

    /**
     * Shows the app's icon in view, once the view has been laid out.
     */
    public final void loadIcon(ImageView view) {
        view.post(new IconDisplayTask(this, view));
    }

    @Override
    public final PageTag getTag() {
        return PageTag.my_application;
    }

    @Override
    public final String getTitle() {
        return appName;
    }

    @Override
    public final String getIcon() {
        return iconUrl;
    }

    @Override
    public final String getUrl() {
        // Relies on the LaunchSpec's string form following the native prefix.
        return ActionParser.nativePrefix + launchAction;
    }

    @Override
    public final int getIconRes() {
        // No resource id is given; the icon comes from getIcon.
        return 0;
    }

}
