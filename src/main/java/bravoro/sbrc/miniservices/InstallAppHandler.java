package bravoro.sbrc.miniservices;

import java.util.HashMap;
import java.util.UUID;

/**
 * Installs the APKs that phones ask for: downloads each through an {@link ApkDownloadTask} and
 * answers at once when the install cannot start.
 */
final class InstallAppHandler implements AbstractApkDownloadTask.Factory<SbrcService> {
    private final SbrcService mService;
    private final AppInstallManager<SbrcService> mInstallManager;

    InstallAppHandler(SbrcService service) {
        mService = service;
        mInstallManager = new AppInstallManager<SbrcService>(this);
    }

    @Override
    public AbstractApkDownloadTask<SbrcService> create(SbrcService service, UUID deviceId,
            int replyKey, HashMap<String, ?> map, String packageName) {
        return new ApkDownloadTask(service, deviceId, replyKey, map, packageName);
    }

    final void install(UUID deviceId, int requestId, String url, int versionCode,
            String packageName) {
        final int result = mInstallManager.doInstallApp(mService, deviceId, requestId,
                packageName, versionCode, url);
        if (result != 0) {
            mService.replyAsync(deviceId, requestId, result);
        }
    }

    final void cancel(UUID deviceId, int requestId, String packageName) {
        mInstallManager.cancelInstallApp(mService, deviceId, requestId, packageName);
    }
}
