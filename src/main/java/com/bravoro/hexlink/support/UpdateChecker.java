/*
 * Asks a remote version file whether a newer build exists and tells the user through a dialog or a
 * toast. checkForUpdate allows at most one request per 15 minutes and ignores calls while one is
 * in flight; two static fields shared by all callers enforce this. The OkHttp callback runs off
 * the UI thread, so every dialog and toast is posted through activity.runOnUiThread. The callback
 * paths and the IllegalArgumentException catch each clear the in-flight flag.
 */
package com.bravoro.hexlink.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.http.HttpUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Check whether new version is available and ask user to update
 */
public final class UpdateChecker {

    /**
     * Start time of the last request in wall-clock milliseconds; starting at zero lets the first
     * call pass the 15-minute test.
     */
    private static long lastCheckTime = 0;
    /**
     * Set just before the request is enqueued and cleared by whichever callback path finishes it,
     * or by the enqueue failure catch.
     */
    private static boolean checking = false;

    public static final void checkForUpdate(final Activity activity) {
        // A call made while a request is in flight returns silently and shows no toast.
        if (checking) {
            return;
        }
        // 1000 * 60 * 15 = 900,000 ms. Example: a call 10 minutes after the last request started
        // gives 600,000, which is not above 900,000, so no request is made and only the "latest
        // version" toast appears.
        if (System.currentTimeMillis() - UpdateChecker.lastCheckTime > 1000 * 60 * 15) {
            // The timestamp is set before the request runs, so a failed request still blocks
            // another attempt for 15 minutes.
            UpdateChecker.lastCheckTime = System.currentTimeMillis();
            try {
                checking = true;
                HttpUtils.enqueueUrl("https://apps.vendor.example/hexlink/version.json",
                        new Callback() {
                            @Override
                            public void onResponse(Call call, Response r) throws IOException {
                                // When r.isSuccessful() is false, execution skips to the network-error toast
                                // below.
                                if (r.isSuccessful()) {
                                    try {
                                        String jsonStr = r.body().string();
                                        JSONObject json = new JSONObject(jsonStr);
                                        // A missing or non-integer versionCode throws
                                        // JSONException, which the catch below reports as a
                                        // network error.
                                        int remoteVersion = json.getInt("versionCode");
                                        // Only a strictly greater remote code counts as newer; an
                                        // equal or lower code shows the "latest version" toast.
                                        if (remoteVersion > HexlinkApplication.packageInfo.versionCode) {
                                            String newVersionName = json.getString("version");
                                            // The version name is appended straight after the
                                            // localized prefix, with no separator added here.
                                            String msg =
                                                    activity.getString(R.string.new_version_found) + newVersionName;

                                            // The builder is filled in on the callback thread;
                                            // only create() and show() are posted to the UI thread
                                            // below.
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setMessage(msg);
                                            builder.setTitle(R.string.hex_link);
                                            builder.setPositiveButton(R.string.update,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                // If no app can handle ACTION_VIEW for this URI,
                                                                // startActivity throws ActivityNotFoundException,
                                                                // and the catch logs it and shows a toast.
                                                                Uri uri = Uri.parse("http://www.vendor.example/download/");
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                activity.startActivity(intent);
                                                            } catch (Exception e) {
                                                                Logger.error("update", e);
                                                                dialog.dismiss();
                                                                Toast.makeText(activity,
                                                                        R.string.exception_network_error,
                                                                        Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                            );

                                            builder.setNegativeButton(R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                            // Dialogs are made on the UI thread; this callback runs on
                                            // the HTTP client's thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Skips the dialog when the activity is already
                                                    // finishing, so no window is attached to an activity
                                                    // that is going away.
                                                    if (!activity.isFinishing()) {
                                                        builder.create().show();
                                                    }
                                                }
                                            });
                                        } else {
                                            showLatestVersionToast(activity);
                                        }
                                    } catch (Exception e) {
                                        // Any failure while reading or parsing the body, including
                                        // an IOException from string(), gets the same toast as a
                                        // network error.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, R.string.exception_network_error,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } finally {
                                        // Clearing the flag in finally resets it on the dialog
                                        // path, the up-to-date path and the error path alike.
                                        checking = false;
                                    }
                                    // Returning here keeps a successful response from falling
                                    // through to the failure toast below.
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, R.string.exception_network_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The body of a failed response is never read, so closing it here
                                // releases the connection; on the success path string() has
                                // already consumed and closed it.
                                r.close();
                                checking = false;
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, R.string.exception_network_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                checking = false;
                            }
                        }
                );
            } catch (IllegalArgumentException ile) {
                // If enqueueUrl throws IllegalArgumentException, no callback will ever run, so the
                // flag must be reset here or every later check would return early.
                checking = false;
            }
        } else {
            showLatestVersionToast(activity);
        }
    }

    /**
     * Posts to the UI thread because it is called both from the caller's thread and from the HTTP
     * callback thread.
     */
    private static final void showLatestVersionToast(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.is_latest_version, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
