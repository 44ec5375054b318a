package bravoro.sbrc.miniservices;

import java.util.HashMap;
import java.util.UUID;

public final class ApkDownloadTask extends AbstractApkDownloadTask<SbrcService> {
  protected ApkDownloadTask(SbrcService service, UUID deviceId, int replyKey,
                            HashMap<String, ?> taskMap, String packageName) {
    super(service, deviceId, replyKey, taskMap, packageName);
  }

  @Override
  protected final boolean installApkUsingNonstandardInstaller(String apkpath) {
    return false;
  }
}
