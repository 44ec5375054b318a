/*
 * Runs HTTP requests as tasks on an ExecutorService supplied by the caller. Each GET opens a
 * connection and collects the status, ETag, content length and a body stream into an
 * InputStreamWithLength. It passes that object to a Function and disconnects once the function
 * returns, so the Future resolves to whatever the function built from the body. The convenience
 * overloads plug in ready-made functions that drain the body, read it into bytes or parse it as
 * JSON. A separate method uploads one file as a multipart POST and discards the response.
 */
package bravoro.sbrc.concurrent;

import android.util.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class Actions {

    /**
     * Both timeouts are in milliseconds, so connecting and each read wait at most 10 seconds.
     */
    private static final int kHttpConnectionTimeout = 10 * 1000;
    private static final int kHttpReadingTimeout = 10 * 1000;

    private static final Random sRandom = new Random();

    /**
     * Reads the body to its end and closes it, which lets the connection finish cleanly. A null
     * input means the connection failed, and then nothing is read.
     */
    private static final Function<InputStreamWithLength, Void, IOException> kConsumeFunction = new Function<InputStreamWithLength, Void, IOException>() {
        @Override
        public Void call(InputStreamWithLength ias) throws IOException {
            if (ias != null) {
                IOUtils.consume(ias.stream);
            }
            return null;
        }
    };

    /**
     * When the server gives a content length the buffer starts at that size, which avoids
     * regrowing it. getContentLength returns -1 when the length is unknown, and then the default
     * capacity is used. A failed connection gives null instead of an empty array.
     */
    private static final Function<InputStreamWithLength, byte[], IOException> kReadToBytesFunction = new Function<InputStreamWithLength, byte[], IOException>() {
        @Override
        public byte[] call(InputStreamWithLength ias) throws IOException {
            byte[] buffer = null;
            if (ias != null) {
                ByteArrayOutputStream baos = ias.length >= 0 ? new ByteArrayOutputStream(ias.length) : new ByteArrayOutputStream();
                IOUtils.copy(ias.stream, baos);
                buffer = baos.toByteArray();
            }
            return buffer;
        }
    };

    private Actions() {
    }

    /**
     * HttpURLConnection throws from getInputStream on error statuses such as 404. The error stream
     * is then returned instead, so the caller can still read and drain the error body.
     */
    private static InputStream getReadStream(HttpURLConnection connection) {
        InputStream stream;
        try {
            stream = connection.getInputStream();
        } catch (IOException ioe) {
            stream = connection.getErrorStream();
        }
        return stream;
    }

    /**
     * The function always runs on the executor thread, even when the request fails. The connection
     * is disconnected as soon as the function returns, so the function must finish reading the
     * stream before then.
     */
    public final static <T> Future<T> httpGet(ExecutorService executorService, final URL url, final String cachedUrl, final Function<InputStreamWithLength, T, IOException> calleeFunction) {
        return executorService.submit(new Callable<T>() {
            @Override
            public T call() throws IOException {
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStreamWithLength inputStreamWithLength = null;
                try {
                    try {
                        connection.setConnectTimeout(kHttpConnectionTimeout);
                        connection.setReadTimeout(kHttpReadingTimeout);
                        // The cachedUrl value is sent as If-None-Match, which lets the server
                        // answer 304 when its ETag still matches this value.
                        if (cachedUrl != null) {
                            connection.addRequestProperty("If-None-Match", cachedUrl);
                        }
                        // The Java locale form is turned into a language tag, for example en_US
                        // becomes en-US.
                        connection.addRequestProperty("Accept-Language",
                                Locale.getDefault().toString().replace('_', '-'));
                        // Asking for the response code sends the request and waits for the status
                        // line, so the header and stream reads below come after it.
                        final int statusCode = connection.getResponseCode();
                        final String eTag = connection.getHeaderField("ETag");
                        final int contentLength = connection.getContentLength();
                        final InputStream stream = getReadStream(connection);
                        // If any step above throws, this assignment is skipped and the function
                        // below receives null.
                        inputStreamWithLength = new InputStreamWithLength(contentLength, stream, statusCode, eTag);
                    } catch (IOException ioe) {
                    }
                    // Running the function inside the try keeps the disconnect in finally after
                    // all body reading is done.
                    return calleeFunction.call(inputStreamWithLength);
                } finally {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * For a malformed URL no request is made, but a task is still submitted that calls the
     * function with null. The caller therefore always gets a Future from the same executor.
     */
    public final static <T> Future<T> httpGet(ExecutorService executorService, final String url, final Function<InputStreamWithLength, T, IOException> calleeFunction) {
        URL url2;
        try {
            url2 = new URL(url);
        } catch (MalformedURLException e) {
            return executorService.submit(new Callable<T>() {
                @Override
                public T call() throws IOException {
                    return calleeFunction.call(null);
                }
            });
        }
        return httpGet(executorService, url2, null, calleeFunction);
    }

    /**
     * Fire-and-forget request: the returned Future is dropped, and the body is only drained.
     */
    public final static void httpGet(ExecutorService executorService, String url) {
        httpGet(executorService, url, kConsumeFunction);
    }

    public final static Future<byte[]> httpGetBytes(ExecutorService executorService, String url) {
        return httpGet(executorService, url, kReadToBytesFunction);
    }

    /**
     * The stream is decoded as UTF-8 no matter what charset the server declares. A failed
     * connection resolves to null, and the parser is not called.
     */
    public final static <T> Future<T> httpGetJson(ExecutorService executorService, String url, final Function<JsonReader, T, IOException> parser) {
        return httpGet(executorService, url, new Function<InputStreamWithLength, T, IOException>() {
            @Override
            public T call(InputStreamWithLength t) throws IOException {
                if (t == null) {
                    return null;
                }
                return parser.call(new JsonReader(new InputStreamReader(t.stream, "UTF-8")));
            }
        });
    }

    /**
     * Runs on the executor and returns nothing to the caller. The file is sent as a single
     * multipart/form-data part under the given parameter name.
     */
    public final static void httpPostFile(ExecutorService executorService, final String url, final String parameter, final String contentType, final File file) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final String LINE_FEED = "\r\n";
                // A random non-negative suffix makes it unlikely that the boundary text appears
                // inside the file bytes.
                final String BOUNDARY = "81bs2zoh2qkgch4hrfzbdq" + sRandom.nextInt(Integer.MAX_VALUE);
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(kHttpConnectionTimeout);
                    connection.setReadTimeout(kHttpReadingTimeout);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "keep-alive");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream os = connection.getOutputStream();
                    // Writes the opening boundary and the part headers, followed by the blank line
                    // that separates the headers from the file content.
                    os.write(("--" + BOUNDARY + LINE_FEED + "Content-Disposition: form-data; name=\""
                            + parameter + "\"; filename=\"" + file.getName()
                            + "\"" + LINE_FEED + "Content-Type: " + contentType
                            + LINE_FEED + LINE_FEED).getBytes("UTF-8"));
                    // copy closes the FileInputStream but leaves os open, so the closing boundary
                    // can still be written after it.
                    IOUtils.copy(new FileInputStream(file), os);
                    os.write((LINE_FEED + "--" + BOUNDARY + "--" + LINE_FEED).getBytes("UTF-8"));
                    os.flush();
                    os.close();
                    // Waits for the server's reply so that the upload really completes before the
                    // response body is drained and closed.
                    connection.getResponseCode();
                    IOUtils.consume(getReadStream(connection));
                } catch (IOException ioe) {
                    // Failures are only printed, because no Future carries them back to the
                    // caller.
                    ioe.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Holds the response of one GET. length is -1 when the server sends no Content-Length. stream
     * may be the error stream for failure statuses.
     */
    public final static class InputStreamWithLength {
        public final InputStream stream;
        public final int length;
        public final int statusCode;
        public final String eTag;

        /* package */
        InputStreamWithLength(int length, InputStream stream, int statusCode, String eTag) {
            this.statusCode = statusCode;
            this.length = length;
            this.stream = stream;
            this.eTag = eTag;
        }
    }

}
