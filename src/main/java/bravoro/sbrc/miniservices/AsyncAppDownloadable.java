package bravoro.sbrc.miniservices;

import java.util.UUID;

public interface AsyncAppDownloadable {
  /**
   * Reply progress of APK download and install.
   */
  void replyInstallProgress(UUID deviceId, int requestId, int errno, long readSize, long totalSize, byte status);

  /**
   * Notify of APK download and install status.
   * @param status the status code
   * @param packageName the package name
   */
  void appUpdate(int status, String packageName);

  /**
   * Reply return value.
   */
  void replyAsync(UUID receiverId, int requestId, int value);
}
