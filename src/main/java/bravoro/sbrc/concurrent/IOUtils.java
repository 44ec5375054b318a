/*
 * Stream helpers that close the input they read in every case: draining, copying and buffering
 * into a byte array. The close methods ignore null and swallow IOException.
 */
package bravoro.sbrc.concurrent;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class IOUtils {

    private final static int kBufferSize = 4 * 1024;

    private IOUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
            }
        }
    }

    public static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ioe) {
            }
        }
    }

    public static void consume(InputStream is) throws IOException {
        byte[] buffer = new byte[kBufferSize];
        try {
            // Reads in 4 KB chunks and throws them away, stopping at the first read that returns 0
            // or -1.
            while (is.read(buffer) > 0) {

            }
        } finally {
            close(is);
        }
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[kBufferSize];
        try {
            // Only the input is closed here. The output is flushed and left open for the caller.
            for (int l = is.read(buffer); l > 0; l = is.read(buffer)) {
                os.write(buffer, 0, l);
            }
            os.flush();
        } finally {
            close(is);
        }
    }

    public static byte[] toByteArray(final InputStream is, int length) throws IOException {
        // The length is only a capacity hint; an unknown length such as -1 still starts the buffer
        // at 32 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(length, 32));
        copy(is, baos);
        return baos.toByteArray();
    }
}
