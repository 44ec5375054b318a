package bravoro.sbrc.client;

/**
 * One app installed on the TV, as a list-apps reply carries it.
 */
public final class AppInfo {
    public final String name;
    public final String packageName;
    public final String launchAction;
    public final int version;
    public final boolean isHiddenApp;
    public final boolean isSystemApp;

    public AppInfo(String name, String packageName, String launchAction, int version,
                   boolean isHiddenApp, boolean isSystemApp) {
        this.name = name;
        this.packageName = packageName;
        this.launchAction = launchAction;
        this.version = version;
        this.isHiddenApp = isHiddenApp;
        this.isSystemApp = isSystemApp;
    }
}
