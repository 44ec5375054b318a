package com.bravoro.hexlink.support;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import com.bravoro.hexlink.blanksystem.HexlinkController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class TvIconLoader extends BaseImageDownloader {
    // Pending icon requests; threads asking for the same key share one future
    public final ConcurrentHashMap<String, SettableFuture<byte[]>> pendingRequests = new ConcurrentHashMap<String, SettableFuture<byte[]>>();
    static final String SCHEME = "hexlink://tvicon/";
    
    public TvIconLoader(Context context) {
        super(context);
    }

    @Override
    public final InputStream getStream(String imageUri, Object extra) throws IOException {
        InputStream inputStream = null;
        if (imageUri.startsWith(SCHEME)) {
            String key = imageUri.substring(SCHEME.length());

            HexlinkController.getInstance().requestAppIcon(key);
            byte[] result;
            SettableFuture<byte[]> future = SettableFuture.create();
            // putIfAbsent makes the first caller's future the one that every concurrent request
            // for the same key waits on.
            SettableFuture<byte[]> previous = pendingRequests.putIfAbsent(key, future);
            if (previous != null)
                future = previous;

            // Blocks with no timeout; a failed future or an interrupt surfaces as IOException.
            result = Futures.getChecked(future, IOException.class);
            inputStream = new ByteArrayInputStream(result);
        }
        else {
            inputStream = super.getStream(imageUri, extra);
        }

        return inputStream;
    }
}
