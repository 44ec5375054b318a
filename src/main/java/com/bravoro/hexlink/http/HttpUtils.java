/*
 * Holds one shared OkHttp client and offers blocking fetches, async enqueues and a raw execute on
 * top of it. The client is built once in the static block with 5000 ms connect and read timeouts
 * and an interceptor that sends every request through redirectApiHost. The blocking fetches run
 * the call on a new single-thread executor and wait on its Future, so the caller's thread stalls
 * until the body is read. fetchString and both enqueueUrl methods add a lazily built User-Agent;
 * executeRequest and enqueueRequest do not. The Wi-Fi and connectivity helpers read system
 * services from the application instance.
 */
package com.bravoro.hexlink.http;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * HTTP-related utility functions.
 */
public final class HttpUtils {
    /**
     * Built in the static block below and never replaced, so every call in this class shares its
     * connection pool, timeouts and interceptor.
     */
    private static final OkHttpClient client;

    /**
     * Filled on the first getUserAgent call and then reused.
     */
    private static String userAgent = null;
    static {
        // Each timeout value is checked in milliseconds against the int range and against rounding
        // to zero before the builder gets it.
        OkHttpClient.Builder cb = new OkHttpClient.Builder();
        // both builder timeouts: 5000 ms, validated before being stored
        TimeUnit unit = TimeUnit.MILLISECONDS;
        if (5000L < 0L) {
            throw new IllegalArgumentException("timeout < 0");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        long millis = unit.toMillis(5000L);
        if (millis > 2147483647L) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        if (millis == 0L && 5000L > 0L) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        cb.connectTimeout(millis, TimeUnit.MILLISECONDS);
        TimeUnit secondUnit = TimeUnit.MILLISECONDS;
        if (5000L < 0L) {
            throw new IllegalArgumentException("timeout < 0");
        }
        if (secondUnit == null) {
            throw new NullPointerException("unit == null");
        }
        long secondMillis = secondUnit.toMillis(5000L);
        if (secondMillis > 2147483647L) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        if (secondMillis == 0L && 5000L > 0L) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        cb.readTimeout(secondMillis, TimeUnit.MILLISECONDS);
        // Every request, including those passed in whole to enqueueRequest, has its URL rewritten
        // here before it leaves, so the rewrite cannot be skipped per call.
        cb.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(redirectApiHost(chain.request()));
            }
        });
        client = cb.build();
    }

    /**
     * Where Java's standard proxy setting (http.proxyHost, http.proxyPort) names a server, e.g. a
     * stand-in on this machine, every HTTP client of the app reaches the app's API hosts (the
     * *.example hosts its requests name) through it; their https requests then go to it as plain
     * http. Unset, every request goes where it names.
     */
    static Request redirectApiHost(Request request) {
        HttpUrl url = request.url();
        // Each of the three checks alone leaves the request untouched, so plain-http requests and
        // hosts outside .example are never changed.
        if (System.getProperty("http.proxyHost") == null || !url.isHttps() || !url.host().endsWith(".example")) {
            return request;
        }
        return request.newBuilder().url(url.newBuilder().scheme("http").build()).build();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Gives the app's agent string, building it once and caching it.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            String manufacturer;
            try {
                // URLEncoder turns spaces into '+', so a manufacturer of "Foo Bar" appears as
                // "Foo+Bar" and cannot break the header.
                manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
                // Gives "hexlink/<versionName>/<versionCode> (Linux; Android <release>;
                // MANUFACTURER <maker>; Build.ID/<id>)". If encoding throws, userAgent stays null
                // and the next call tries again.
                userAgent = String.format("%s/%s/%s (Linux; Android %s; MANUFACTURER %s; Build.ID/%s)",
                        "hexlink", HexlinkApplication.packageInfo.versionName,
                        HexlinkApplication.packageInfo.versionCode,
                        Build.VERSION.RELEASE, manufacturer, Build.ID);
            } catch (UnsupportedEncodingException e) {
                // this will not happen
            }
        }
        return userAgent;
    }

    /**
     * Blocks until the response body has been read; call from a background thread.
     */
    public static final String fetchString(final String url) throws IOException, InterruptedException, ExecutionException {
        // The agent is read on the caller's thread so that the worker only builds and runs the
        // request.
        final String agent = getUserAgent();
        // A fresh executor is made per call; shutdown right after submit lets its thread end once
        // the one task is done.
        ExecutorService e = Executors.newSingleThreadExecutor();
        Future<String> f = e.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("User-Agent", agent)
                        .addHeader("Accept-Language", Locale.getDefault().getLanguage())
                        .build();
                // An IOException thrown here reaches the caller wrapped in the ExecutionException
                // from f.get().
                return client.newCall(request)
                        .execute()
                        .body()
                        .string();
            }
        });
        e.shutdown();
        // Blocks until the worker finishes or fails.
        return f.get();

    }

    /**
     * Same as {@link #fetchString(String)}.
     */
    public static final String fetchText(final String url) throws IOException, InterruptedException, ExecutionException {
        return fetchString(url);
    }

    /**
     * Blocks until the image has been downloaded and decoded; call from a background thread.
     */
    @Deprecated
    public static final Bitmap fetchBitmap(final String url) throws InterruptedException, ExecutionException {
        // Unlike fetchString, this bypasses the OkHttp client, so the timeouts and the host
        // rewrite do not apply.
        ExecutorService e = Executors.newSingleThreadExecutor();
        Future<Bitmap> f = e.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                URLConnection conn = new URL(url).openConnection();
                // A URL whose scheme does not yield an HttpURLConnection fails this cast, and the
                // error reaches the caller as an ExecutionException.
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                InputStream is = httpConn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // decodeStream gives null when the bytes are not a decodable image, so callers
                // must handle a null Bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
                return bitmap;
            }
        });
        e.shutdown();
        return f.get();
    }


    @SuppressWarnings("ConstantConditions")
    public static String getWifiSsid() {
        String ssid;

        try {
            // A null system service or null manager ends in the NullPointerException catch, which
            // gives an empty string.
            WifiManager wifiManager = (WifiManager) HexlinkApplication
                    .getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                ssid = "";
            } else {
                // The SSID is returned as WifiInfo gives it, without trimming any surrounding
                // quotes.
                ssid = info.getSSID();
            }
        } catch (NullPointerException e) {
            Logger.error("wifi", e);
            ssid = "";
        }

        return ssid;
    }

    /**
     * Runs synchronously on the calling thread with no User-Agent header; the caller owns the
     * Response and must close it.
     */
    public static Response executeRequest(String url) throws IOException {
        Request request = new Request
                .Builder()
                .url(url)
                .build();
        return client
                .newCall(request)
                .execute();
    }

    public static final void enqueueUrl(String url, Callback callback)
            throws IllegalArgumentException {
        // A null or empty url throws before any request is built; the callback is not checked
        // here.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("TextUtils.isEmpty(url) || callback == null");
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", getUserAgent())
                .build();
        // The callback runs on an OkHttp dispatcher thread, not the caller's thread.
        client
                .newCall(request)
                .enqueue(callback);
    }

    public static final void enqueueUrlIgnoringResult(String url)
            throws IllegalArgumentException {
        // Like enqueueUrl, but the caller never sees the outcome.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url == null");
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", getUserAgent())
                .build();
        client
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws java.io.IOException {
                        // Closing the response gives its connection back to the client's pool.
                        response.close();
                    }

                    @Override
                    public void onFailure(Call call, IOException ex) {

                    }
                });
    }

    /**
     * Sends the caller's request as it is, so no User-Agent is added, though the interceptor still
     * rewrites the host.
     */
    public static final void enqueueRequest(Request request, Callback callback) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("request == null || callback == null");
        }
        client
                .newCall(request)
                .enqueue(callback);
    }

    public static final boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) HexlinkApplication
                .getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as not connected.
        if (cm == null) {
            return false;
        }
        // only the Wi-Fi connection is checked
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device connected only through mobile data gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static final boolean openWifiSettings(Activity activity) {
        boolean success = true;
        Intent i = new Intent();
        // The action is named as a string, and the result depends on some installed activity
        // handling it.
        i.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        try {
            activity.startActivity(i);
            // Runs only after startActivity succeeds, replacing the default transition with fades.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (ActivityNotFoundException e) {
            Logger.error("fail when try to go to wifi setting", e);
            success = false;
        }
        // false only when no activity handles the action.
        return success;
    }
}
