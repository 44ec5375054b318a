package bravoro.sbrc.miniservices;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

public final class AppInstallManager<C extends Context & AsyncAppDownloadable> {
  private final HashMap<String, AbstractApkDownloadTask<C>> mDownloadTasks;

  public AppInstallManager(AbstractApkDownloadTask.Factory<C> factory) {
    mDownloadTasks = new HashMap<String, AbstractApkDownloadTask<C>>();
    mTaskFactory = factory;
  }

  private final AbstractApkDownloadTask.Factory<C> mTaskFactory;

  public final int doInstallApp(C service, UUID deviceId, int replyKey, String appIndentifier,
                                int version, String url) {
    PackageManager pm = service.getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo(appIndentifier, 0);
      if (info.versionCode >= version) {
        return 1200;
      }
    } catch (PackageManager.NameNotFoundException e) {
      // not installed, install
    }
    if (mDownloadTasks.containsKey(appIndentifier)) {
      return 11;
    } else {
      URL urlObj = null;
      try {
        urlObj = new URL(url);
      } catch (MalformedURLException e) {
        return 13;
      }
      AbstractApkDownloadTask<C> task =
          mTaskFactory.create(service, deviceId, replyKey, mDownloadTasks, appIndentifier);
      task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, urlObj);
      mDownloadTasks.put(appIndentifier, task);
      // status 4: downloading
      service.appUpdate(4, appIndentifier);
      return 0;
    }
  }

  public final void cancelInstallApp(C service, UUID deviceId, int replyKey, String appIdentifier) {
    AbstractApkDownloadTask<C> task = mDownloadTasks.remove(appIdentifier);
    if (task != null) {
      task.cancel(true);
      // status 5: not installed
      service.appUpdate(5, appIdentifier);
      service.replyAsync(deviceId, replyKey, 0);
    } else {
      service.replyAsync(deviceId, replyKey, 1202);
    }
  }

  public final Iterable<String> allDownloadingPackages() {
    return mDownloadTasks.keySet();
  }

}
