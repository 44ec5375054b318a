package com.bravoro.hexlink.blanksystem;

import com.bravoro.hexlink.http.ProgressListener;
import com.bravoro.hexlink.http.ProgressResponseBody;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/**
 * Interceptor that reports download progress to listener.
 */
final class ProgressInterceptor implements Interceptor {
    ProgressInterceptor(BlankSystemClient client, ProgressListener listener) {
        super();
        this.client = client;
        this.listener = listener;
    }

    @Override  // okhttp3.Interceptor
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // The request goes on unchanged. The response is rebuilt with its body wrapped in a
        // ProgressResponseBody that reports to listener.
        Response response = chain.proceed(chain.request());
        Response.Builder builder = response.newBuilder();
        builder.body(new ProgressResponseBody(response.body(), this.listener));
        return builder.build();
    }


    final BlankSystemClient client;
    final ProgressListener listener;
}
