/*
 * Wraps a response body so that each read from its source reports the running byte count to a
 * ProgressListener. source() builds the counting wrapper once and buffers it; the content type and
 * length are passed straight from the wrapped body.
 */
package com.bravoro.hexlink.http;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public final class ProgressResponseBody extends ResponseBody {

    final ResponseBody body;
    final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override public final MediaType contentType() {
        return body.contentType();
    }

    @Override public final long contentLength() {
        return body.contentLength();
    }

    @Override public final BufferedSource source() {
        // Wraps only on the first call, so repeated source() calls share one counter and one
        // buffer.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(body.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;
            @Override public final long read(Buffer sink, long byteCount) throws IOException {
                long bytesDelta = super.read(sink, byteCount);
                // -1 marks end of stream and adds nothing; reads of 8192, 8192 and then -1 report
                // (8192, false), (16384, false) and (16384, true).
                bytesRead += bytesDelta != -1 ? bytesDelta : 0;
                // The total is the wrapped body's contentLength, which OkHttp gives as -1 when the
                // length is unknown.
                listener.update(bytesRead, body.contentLength(), bytesDelta == -1);
                return bytesDelta;
            }
        };
    }

}
