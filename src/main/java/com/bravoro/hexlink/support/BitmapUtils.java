/*
 * Bitmap helpers for the app's private file storage and for drawing. They encode PNGs to bytes or
 * files, copy a stream into a private file, decode a private file back into a bitmap, and mask a
 * bitmap to rounded corners. The default background drawable is decoded off the UI thread and kept
 * in a shared cache keyed by resource id. It reaches an ImageView through the view's post queue.
 * File and drawing errors are logged and become a null result or a skipped write instead of being
 * thrown.
 */
package com.bravoro.hexlink.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.widget.ImageView;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    /**
     * Decoded resource bitmaps keyed by drawable id; every read and write locks on the array
     * itself, because the decoding thread and its callers reach it concurrently.
     */
    static final SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

    public static final byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; a null bitmap returns null rather
        // than an empty array.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
    
    /**
     * Returns the same bitmap object when round is 0. Otherwise it returns a new ARGB_8888 bitmap
     * of the same size whose corners outside a rounded rectangle of radius round are transparent.
     * Any exception, including one from a null bitmap, gives null.
     */
    public static final Bitmap cropRoundCorners(Bitmap bitmap, int round) {
        Bitmap result = bitmap;
        if (round != 0) {
            try {
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);

                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = round;

                paint.setAntiAlias(true);
                // Start from a fully transparent canvas so the corners that the rounded rectangle
                // does not cover stay transparent.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.BLACK);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN keeps the source bitmap only where the black rounded rectangle was
                // painted, so that shape acts as a mask.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
            } catch (Exception exception) {
                Logger.error("crop round", exception);
                result = null;
            }
        }
        return result;
    }
    
    /**
     * Decodes a file from the app's private files directory in full; returns null when there is no
     * application instance, the file does not exist, reading fails or the data cannot be decoded.
     */
    public static final Bitmap loadBitmapFromFile(String fileName) {
        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream inputStream = null;

        final Context context = HexlinkApplication.getInstance();
        if (context == null)
            return result;

        try {
            inputStream = context.openFileInput(fileName);
            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // The success path returns here after closing; only the failure paths reach the close
            // below.
            return result;
        } catch (FileNotFoundException exception) {
            Logger.error("crop round", exception);
        } catch (IOException exception1) {
            Logger.error("crop round", exception1);
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException exception) {
                Logger.error("crop round", exception);
            }
        }
        return result;
    }
    
    /**
     * Writes the bitmap as PNG into a private file, replacing any existing file of that name;
     * failures are only logged.
     */
    public static final void saveBitmapToFile(Bitmap bitmap, String fileName) {
        if (bitmap == null)
            return;
        FileOutputStream outputStream = null;
        try {
            outputStream = HexlinkApplication.getInstance().openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            }
        } catch (FileNotFoundException exception) {
            Logger.error("hexshare", exception);
        } catch (IOException exception1) {
            Logger.error("hexshare", exception1);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("hexshare", e);
                }
            }
        }
    }
    
    /**
     * Copies the stream into a private file in 2048-byte chunks until read returns -1; the source
     * stream is not closed here.
     */
    public static final void saveStreamToFile(InputStream source, String name) {
        if (source == null)
            return;
        FileOutputStream outputStream = null;
        try {
            outputStream = HexlinkApplication.getInstance().openFileOutput(name,
                    Context.MODE_PRIVATE);
            if (outputStream != null) {
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = source.read(buffer, 0, 2048)) >= 0) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
        } catch (FileNotFoundException exception) {
            Logger.error("hexshare", exception);
        } catch (IOException exception1) {
            Logger.error("hexshare", exception1);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("hexshare", e);
                }
            }
        }
    }

    /**
     * Passing no view makes setDefaultBitmap decode and cache the drawable even if it is already
     * cached, without showing it anywhere.
     */
    public static final void preloadDefaultBitmap() {
        setDefaultBitmap(null);
    }

    public static final void setDefaultBitmap(final ImageView imageView) {
        final Bitmap bitmap;
        synchronized (bitmapCache) {
            bitmap = bitmapCache.get(R.drawable.setting_bg);
        }
        // Only a cached bitmap together with a real view takes the direct path; a missing bitmap
        // or a null view starts a background decode.
        if (bitmap == null || imageView == null) {
            new Thread() {
                @Override
                public final void run() {
                    final Bitmap decoded
                            = BitmapFactory.decodeResource(HexlinkApplication.getInstance().getResources(), R.drawable.setting_bg);
                    if (decoded != null) {
                        synchronized (bitmapCache) {
                            // append replaces any earlier entry for the same id, so repeated
                            // preloads keep one bitmap for the key.
                            bitmapCache.append(R.drawable.setting_bg, decoded);
                        }
                        if (imageView != null) {
                            // View.post runs the setter on the UI thread, since the decode
                            // happened on this worker thread.
                            imageView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    imageView.setImageBitmap(decoded);
                                }
                            });
                        }
                    } else {
                        Logger.error("decoded a null bitmap! at " + String.valueOf(imageView));
                    }
                }
            }.start();
        } else {
            imageView.post(new Runnable() {
                @Override
                public final void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
