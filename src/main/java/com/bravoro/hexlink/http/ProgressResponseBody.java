package com.bravoro.hexlink.http;

import b.ac;
import b.u;

import c.e;
import c.h;
import c.l;
import c.s;

import java.io.IOException;

public final class ProgressResponseBody extends ac {

    final ac body;
    final ProgressListener listener;
    private e bufferedSource;

    public ProgressResponseBody(ac body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override public final u a() {
        return body.a();
    }

    @Override public final long b() {
        return body.b();
    }

    /**
     * Wrapped once and cached, so every reader shares one running count. Wrapping again would
     * restart the count at zero.
     */
    @Override public final e c() {
        if (bufferedSource == null) {
            bufferedSource = l.a(source(body.c()));
        }
        return bufferedSource;
    }

    private s source(s source) {
        return new h(source) {
            long bytesRead = 0L;
            @Override public final long a(c.c_2 sink, long byteCount) throws IOException {
                long bytesDelta = super.a(sink, byteCount);
                // A result of -1 adds nothing and is reported as done=true with the final count.
                bytesRead += bytesDelta != -1 ? bytesDelta : 0;
                listener.update(bytesRead, body.b(), bytesDelta == -1);
                return bytesDelta;
            }
        };
    }

}
