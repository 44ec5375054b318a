package bravoro.sbrc.client;

public class InstallProgress {
    /**
     * Current status of the installing process.
     */
    public enum Status {
        kDownloading,   ///< App (apk file) is downloading.
        kInstalling,    ///< App is being installed.
        kFinished;      ///< App installation finished/stopped.

        /**
         * Any byte outside 0 to 2 gives null rather than an exception.
         */
        static Status valueOf(byte value) {
            switch (value) {
                case 0: return kDownloading;
                case 1: return kInstalling;
                case 2: return kFinished;
                default: return null;
            }
        }
    }

    /**
     * How many data (bytes) has been downloaded during kDownloading status.
     */
    public final long downloaded;

    /**
     * Total size of the download.
     */
    public final long totalSize;

    /**
     * Current status.
     */
    public final Status status;

    public InstallProgress(long downloaded_, long totalSize_, byte status_) {
        downloaded = downloaded_;
        totalSize = totalSize_;
        // status is null when the byte is unknown. A switch on a null enum throws
        // NullPointerException, so check for null first.
        status = Status.valueOf(status_);
    }
}
