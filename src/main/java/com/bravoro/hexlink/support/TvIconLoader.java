package com.bravoro.hexlink.support;

import android.content.Context;

import com.google.a.f.a.h;
import com.google.a.f.a.q;

import com.bravoro.hexlink.blanksystem.HexlinkController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class TvIconLoader extends com.a.a.b.d.a_2 {
    // Pending icon requests; threads asking for the same key share one future
    public final ConcurrentHashMap<String, q<byte[]>> pendingRequests = new ConcurrentHashMap<String, q<byte[]>>();
    static final String SCHEME = "hexlink://tvicon/";
    
    public TvIconLoader(Context context) {
        super(context);
    }

    @Override
    public final InputStream a(String imageUri, Object extra) throws IOException {
        InputStream inputStream = null;
        if (imageUri.startsWith(SCHEME)) {
            String key = imageUri.substring(SCHEME.length());

            // A request is sent on every call, even when another thread already waits on the same
            // key.
            HexlinkController.getInstance().requestAppIcon(key);
            byte[] result;
            q<byte[]> future = q.e();
            // Only the first caller's future is stored; later callers use that one, and this
            // method never removes the entry.
            q<byte[]> previous = pendingRequests.putIfAbsent(key, future);
            if (previous != null)
                future = previous;

            result = h.a(future, IOException.class);
            inputStream = new ByteArrayInputStream(result);
        }
        else {
            inputStream = super.a(imageUri, extra);
        }

        return inputStream;
    }
}
