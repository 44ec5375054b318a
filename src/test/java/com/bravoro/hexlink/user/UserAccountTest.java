package com.bravoro.hexlink.user;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.AvatarActivity;
import com.bravoro.hexlink.activities.UserActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.api.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.proxyThisMachine();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        server.stop();
    }

    @Test
    public void aNewUserIsRegisteredOnceAndKeepsItsAvatar() throws Exception {
        // the app's start registers its own account in the background; that is over first (the id is
        // kept in memory, then stored)
        UserAccount started = HexlinkController.getDeviceCache();
        for (int i = 0; i < 500 && started.prefs.getString("userID", "").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("hexlink", Context.MODE_PRIVATE).edit()
                .remove("userID").putString("PREFS_USER_NAME", "Living room").commit();

        UserAccount account = new UserAccount();
        assertEquals("Living room", account.nickName);
        for (int i = 0; i < 500 && account.prefs.getString("userID", "").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(server.users.get(account.uuid.toString()), account.userId);
        assertEquals(account.userId, account.prefs.getString("userID", ""));
        // the same phone is the same user
        assertTrue(account.registerUser());
        assertEquals(1, server.users.size());

        AvatarSaveThread save = new AvatarSaveThread(account, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        save.start();
        save.join();
        UserAccount next = new UserAccount();
        assertEquals(account.uuid, next.uuid);
        for (int i = 0; i < 500 && next.avatarThumbnail == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(next.avatar);

        // without a Wi-Fi MAC the id made on the first launch stays the same on the next
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        context.getSharedPreferences("hexlink", Context.MODE_PRIVATE).edit().remove("PREFS_DEFAULT_UUID").commit();
        assertEquals(new UserAccount().uuid, new UserAccount().uuid);
    }

    /** The phone's media store, as far as the system asks it to register the camera's output file. */
    public static class MediaStoreScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void aCameraPhotoCroppedInAvatarActivityBecomesTheUsersAvatar() throws Exception {
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        UserAccount account = HexlinkController.getDeviceCache();
        account.avatar = null;
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.callPhotoSelector(null);
        // "take a photo"
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals("HEXLINK_V2_ACTION_GET_AVATAR", pick.getAction());

        AvatarActivity crop = Robolectric.buildActivity(AvatarActivity.class, new Intent(pick)).setup().get();
        Intent camera = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where it is asked to
        try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, new Intent());
        View frame = crop.findViewById(R.id.crop);
        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 800);
        crop.findViewById(R.id.select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertNotNull(account.avatar);
    }
}
