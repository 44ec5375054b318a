/*
 * Shows a splash image for two seconds, then opens MainActivity and finishes. The image is read
 * from a locally cached file on a background thread and handed to the UI thread. Once the view has
 * been laid out, its measured size is sent to the welcome endpoint. A new image, when the server
 * returns one, replaces the cached file for a later launch, and the last ETag is kept in
 * preferences so an unchanged image is not downloaded again.
 */
package com.bravoro.hexlink.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.FeatureConfig;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.BitmapUtils;
import com.bravoro.hexlink.http.HttpUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SplashActivity extends BaseDialogActivity {

    private Bitmap splashBitmap;
    ImageView splashImage;

    /**
     * 获取页面中图片的尺寸
     */
    int imageWidth = 0;
    int imageHeight = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashImage = (ImageView) findViewById(R.id.splash_screen_img);
        // 开启线程, 在主线程中显示图片.
        new Thread() {
            @Override
            public void run() {
                // splashBitmap is set from this worker thread, and the view is touched only inside
                // runOnUiThread. If the cached file cannot be loaded, nothing is shown and the
                // timer still moves on.
                splashBitmap = BitmapUtils.loadBitmapFromFile("splash_screen_v2.png");
                if (splashBitmap != null) {
                    final Bitmap bitmap = splashBitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splashImage.setImageBitmap(bitmap);

                            // 设置图片的尺寸
                            imageWidth = splashImage.getMeasuredWidth();
                            imageHeight = splashImage.getMeasuredHeight();
                        }
                    });
                }
            }
        }.start();
        // 直接开一个handler, 进入主界面.
        handler = new Handler();
        // The two-second timer runs independently of the image load and download, so a slow or
        // failed download never delays MainActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }, 2000L);

        // Posting to the view defers the size read until after layout, so the request carries
        // measured pixel sizes rather than the initial zeros.
        splashImage.post(new Runnable() {
            @Override
            public void run() {
                imageWidth = splashImage.getMeasuredWidth();
                imageHeight = splashImage.getMeasuredHeight();
                downloadSplashImage();
            }
        });
    }

    private Handler handler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all pending callbacks stops the timer from opening MainActivity after the
            // splash is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if(splashBitmap != null && !splashBitmap.isRecycled()){
            splashBitmap.recycle();
        }
        splashBitmap = null;
    }

    /**
     * 下载闪屏图片, 使用http的ETag.
     */
    private void downloadSplashImage() {
        Uri.Builder builder = Uri.parse("https://api.vendor.example/hexlink/welcome").buildUpon();
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("version_name", "2.4.1");
        builder.appendQueryParameter("version_code", "24100");
        builder.appendQueryParameter("client_channel", FeatureConfig.getChannel());
        builder.appendQueryParameter("width", String.valueOf(imageWidth));
        builder.appendQueryParameter("height", String.valueOf(imageHeight));
        // getDisplayLanguage gives the language name in the device's default locale, such as
        // "English", not a code like "en".
        builder.appendQueryParameter("lang", getResources().getConfiguration().locale.getDisplayLanguage());

        String url = builder.build().toString();
        if (!TextUtils.isEmpty(url)) {
            final SharedPreferences sharedPreferences = HexlinkApplication.getInstance().getSharedPreferences("hexlink", Context.MODE_PRIVATE);
            String etagPref = sharedPreferences.getString("splash_img_etag_pref", null);

            Callback callback = new Callback() {

                // Network failures are dropped, and the cached image stays as it is.
                @Override
                public void onFailure(Call call, IOException e) {
                    // Do nothing
                }

                @Override
                public void onResponse(Call call, Response httpResponse) throws IOException {
                    try {
                        // Only a 200 response saves a body and a new ETag; a 304 Not Modified or
                        // any other code leaves the cached file and the stored ETag unchanged.
                        if (httpResponse.code() == HttpURLConnection.HTTP_OK) {
                            BitmapUtils.saveStreamToFile(httpResponse.body().byteStream(), "splash_screen_v2.png");

                            // Store the ETag of the response.
                            String newEtag = httpResponse.header("ETag");
                            sharedPreferences.edit().putString("splash_img_etag_pref", newEtag).apply();
                        }
                    } finally {
                        // The body is closed in finally, so the connection is released even when
                        // saving the stream throws.
                        httpResponse.body().close();
                    }
                }
            };

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", HttpUtils.getUserAgent());
            // The If-None-Match header is sent only once an ETag has been stored, so the first
            // request asks for the full image.
            if (!TextUtils.isEmpty(etagPref)) {
                requestBuilder.header("If-None-Match", etagPref);
            }
            try {
                // A rejected request is logged as a warning rather than thrown, so the splash
                // keeps running.
                HttpUtils.enqueueRequest(requestBuilder.build(), callback);
            }catch (IllegalArgumentException e){
                Logger.warn("download splash image IllegalArgumentException: " + e);
            }
        }
    }
}
