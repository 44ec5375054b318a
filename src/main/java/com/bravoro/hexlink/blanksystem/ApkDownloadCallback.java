/*
 * Handles the HTTP response of an APK download and passes the file on to the BlankSystem for
 * installation. A 2xx response is written into the APK cache under "<packageName>.apk", unless the
 * cached file already has the announced length. The file is then sent as a FileAction:
 * InstallStateHandler deals with authorisation prompts and DownloadCompletion reports the final
 * result. A network failure, a non-2xx status or an IOException all end in onFailure on the
 * optional listener.
 */
package com.bravoro.hexlink.blanksystem;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.bravoro.blank.system.action.FileAction;
import com.bravoro.hexlink.listener.CompletionListener;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.support.StorageUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

final class ApkDownloadCallback implements Callback {
    ApkDownloadCallback(BlankSystemClient client, CompletionListener callback, MarketApp app) {
        super();
        this.client = client;
        this.callback = callback;
        this.app = app;
    }

    @Override  // okhttp3.Callback
    public final void onFailure(Call call, IOException error) {
        Logger.error(error);
        if(this.callback != null) {
            this.callback.onFailure();
        }
    }

    @Override  // okhttp3.Callback
    public final void onResponse(Call call, Response response) {
        // isSuccessful accepts only 2xx codes; any other status skips the cache and the install
        // and reports failure.
        if(response.isSuccessful()) {
            try {
                String packageName = this.app.packageName;
                File apkFile = new File(StorageUtils.getApkCacheDir(),String.format("%s.apk", new Object[]{packageName}));
                long expectedLength = -1;
                try {
                    // A missing header passes null to parseLong, which throws
                    // NumberFormatException, so expectedLength stays −1; no file has length −1, so
                    // in that case the body is always written.
                    expectedLength = Long.parseLong(response.header("Content-Length"));
                }
                catch(NumberFormatException e) {
                }

                // Download only when the cached file does not already have the expected size
                if(apkFile.length() != expectedLength) {
                    BufferedSink sink = Okio.buffer(Okio.sink(apkFile));
                    try {
                        sink.writeAll(response.body().source());
                    }
                    finally {
                        // The sink closes even when the write fails; that IOException then reaches
                        // the catch below and reports failure, and the shorter file will not match
                        // the length on the next attempt.
                        sink.close();
                    }
                    // The false argument makes the APK readable by every user, not only the owner.
                    apkFile.setReadable(true, false);
                }

                BlankSystemClient client = this.client;
                InstallStateHandler handler = new InstallStateHandler(this.client, apkFile, this.app, this.callback);
                // The first FileAction carries no user id; if the TV asks for one,
                // InstallStateHandler retries with it.
                Futures.addCallback(client.blankSystem.performFeature(new FileAction(apkFile, packageName, null), handler),
                        new DownloadCompletion(this.client, this.callback), MoreExecutors.directExecutor());
            }
            catch(IOException e) {
                Logger.error(e);
                if(this.callback != null) {
                    this.callback.onFailure();
                }
            }
        }
        else if(this.callback != null) {
            this.callback.onFailure();
        }
        // Reached after the success, failure and IOException paths alike.
        response.close();
    }


    final CompletionListener callback;
    final BlankSystemClient client;
    final MarketApp app;
}
