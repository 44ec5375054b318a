package com.bravoro.hexlink.blanksystem;

import b.ab;
import b.t;

import com.bravoro.hexlink.support.http.DownloadProgressListener;
import com.bravoro.hexlink.http.ProgressResponseBody;

import java.io.IOException;

/**
 * Interceptor that reports download progress to listener.
 */
final class ProgressInterceptor implements t {
    ProgressInterceptor(BlankSystemClient client, DownloadProgressListener listener) {
        super();
        this.client = client;
        this.listener = listener;
    }

    @Override  // b.t
    public final ab a(t.a_2 chain) throws IOException {
        // The request goes on unchanged. The response is rebuilt with e wrapped in a
        // ProgressResponseBody that reports to listener.
        ab response = chain.a(chain.a());
        ab.a_2 builder = response.b();
        builder.g = new ProgressResponseBody(response.e, this.listener);
        return builder.a();
    }


    final BlankSystemClient client;
    final DownloadProgressListener listener;
}
