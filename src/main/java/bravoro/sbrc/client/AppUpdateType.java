package bravoro.sbrc.client;

/**
 * Values passed as aAppUpdateType to SbrcClient.onAppUpdate. The codes start at 1, so no constant
 * here is 0.
 */
public final class AppUpdateType {
    private AppUpdateType() {}

    /**
     * Application was installed.
     */
    public static final int kAdded = 1;

    /**
     * Application was replaced.
     */
    public static final int kReplaced = 2;

    /**
     * Application was removed.
     */
    public static final int kRemoved = 3;

    /**
     * Application is being downloaded.
     */
    public static final int kDownloading = 4;

    /**
     * The downloading was cancelled.
     */
    public static final int kDownloadCanceled = 5;

    /**
     * The application is installing.
     */
    public static final int kInstalling = 6;
}
