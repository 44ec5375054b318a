/*
 * Builds the local user profile: a nickname from preferences, two device UUIDs, an avatar loaded
 * in the background and a server user id. The UUIDs come from the Wi-Fi MAC when one is available.
 * Otherwise they come from values stored in the shared preferences, or are generated fresh and
 * saved. When no user id is stored, a background thread calls registerUser, which posts the
 * profile to the server and persists the returned id.
 */
package com.bravoro.hexlink.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.BitmapUtils;
import com.bravoro.hexlink.http.HttpUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserAccount {
    public String userId = "";

    private Context context;

    public UUID uuid;

    public UUID udid;

    public String nickName = "";

    public Bitmap avatar = null;
    public Bitmap avatarThumbnail = null;

    public final SharedPreferences prefs;

    /**
     * Every lookup goes through the application instance, so it must exist before an account is
     * created.
     */
    public UserAccount() {
        context = HexlinkApplication.getInstance();
        prefs = context.getSharedPreferences("hexlink", Context.MODE_PRIVATE);

        nickName = prefs.getString("PREFS_USER_NAME",
                context.getString(R.string.account_default_username));

        WifiManager manager;
        WifiInfo info;
        String macAddress;
        manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        info = manager.getConnectionInfo();
        macAddress = (info != null) ? info.getMacAddress() : "";
        // With no MAC, reuse the stored udid, or create and save a random one so it stays the same
        // across launches.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = prefs.getString("PREFS_DEFAULT_UDID", "");
            if (TextUtils.isEmpty(macAddress)) {
                udid = UUID.randomUUID();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("PREFS_DEFAULT_UDID", udid.toString());
                edit.apply();
            } else {
                udid = UUID.fromString(macAddress);
            }
        } else {
            // With a MAC, the name-based UUID of its UTF-8 bytes is the same on every launch for
            // the same address.
            udid = UUID.nameUUIDFromBytes(macAddress.getBytes(Charset.forName("UTF-8")));
        }

        manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        info = manager.getConnectionInfo();
        macAddress = (info != null) ? info.getMacAddress() : "";
        // Same steps as for udid but under its own key; when both reads return a MAC the two UUIDs
        // are equal, and otherwise they are independent.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = prefs.getString("PREFS_DEFAULT_UUID", "");
            if (TextUtils.isEmpty(macAddress)) {
                uuid = UUID.randomUUID();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("PREFS_DEFAULT_UUID", uuid.toString());
                edit.apply();
            } else {
                uuid = UUID.fromString(macAddress);
            }
        } else {
            uuid = UUID.nameUUIDFromBytes(macAddress.getBytes(Charset.forName("UTF-8")));
        }

        // The avatar fields stay null until this thread finishes and are written from it; the
        // corner radius passed is the image width.
        new Thread() {
            @Override
            public final void run() {
                avatar = BitmapUtils.loadBitmapFromFile("hexlink_v2_user_avatar.png");
                if (avatar != null)
                    avatarThumbnail = BitmapUtils.cropRoundCorners(avatar, avatar.getWidth());
            }
        }.start();

        userId = prefs.getString("userID", "");
        if (TextUtils.isEmpty(userId)) {
            new Thread() {
                @Override
                public final void run() {
                    registerUser();
                }
            }.start();
        }
    }

    /**
     * Runs the HTTP call synchronously, so the constructor starts it on a separate thread. It
     * sends uuid, osType and nickName as a form POST. On a successful status it stores the
     * returned userId under the "userID" key read at startup and returns true. A non-success
     * status or an I/O or JSON error returns false and leaves userId unchanged.
     */
    public final boolean registerUser() {
        OkHttpClient client = HttpUtils.getClient();
        FormBody body = new FormBody.Builder().add("uuid", String.valueOf(uuid)).add("osType", "Android").add("nickName", String.valueOf(nickName)).build();
        Request request = new Request.Builder().url("https://api.vendor.example/users").method("POST", body).build();
        
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                JSONObject object = new JSONObject(response.body().string());
                userId = object.getString("userId");
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("userID", userId);
                edit.apply();
                return true;
            }
        } catch (IOException e) {
            Logger.error(e);
        } catch (JSONException e) {
            Logger.error(e);
        }

        return false;
    }
}
