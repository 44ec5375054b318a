package com.bravoro.blank.system.upload;

import android.os.SystemClock;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import com.bravoro.blank.system.action.ActionBase;

import java.io.File;
import java.io.IOException;

/**
 * Streams a file as an APK upload body and reports the byte count to the listener while copying.
 */
final class ApkRequestBody extends RequestBody {

    private final File file;
    private final ActionBase.ProgressListener progressListener;

    public ApkRequestBody(File file, ActionBase.ProgressListener progressListener) {
        this.file = file;
        this.progressListener = progressListener;
    }

    /**
     * Uses the file size at the time of the call.
     */
    @Override
    public final long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public final MediaType contentType() {
        return MediaType.parse("application/vnd.android.package-archive");
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long uploadedSize = 0;
            long totalSize = file.length();

            long read;
            // A start value of -1 makes the first chunk always report. Each report sets lastUpdate
            // 500 ms ahead, so a report at 1000 ms silences chunks until 1500 ms. The last chunk
            // may fall in a silent window, so a chunk that reaches totalSize always reports.
            long lastUpdate = -1;
            while ((read = source.read(sink.buffer(), 4096)) != -1) {
                uploadedSize += read;
                sink.flush();

                // report progress at most every 500 ms, and always once totalSize is reached
                long now = SystemClock.uptimeMillis();
                if (now >= lastUpdate || uploadedSize == totalSize) {
                    progressListener.update(ActionBase.ProgressType.FILESIZE, uploadedSize, totalSize, ActionBase.TaskStatus.UPLOADING);
                    lastUpdate = now + 500;
                }
            }
        } finally {
            // Runs even when opening the file failed, in which case source is still null.
            Util.closeQuietly(source);
        }
    }
}
