package com.bravoro.hexlink.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravoro.hexlink.http.HttpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        System.setProperty(HttpUtils.API_SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpUtils.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aNewUserIsRegisteredOnceAndKeepsItsAvatar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("hexlink", Context.MODE_PRIVATE).edit()
                .remove("userID").putString("PREFS_USER_NAME", "Living room").commit();

        UserAccount account = new UserAccount();
        assertEquals("Living room", account.nickName);
        for (int i = 0; i < 500 && account.userId.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(server.users.get(account.uuid.toString()), account.userId);
        assertEquals(account.userId, account.prefs.getString("userID", ""));
        // the same phone is the same user
        assertTrue(account.registerUser());
        assertEquals(1, server.users.size());

        UserAccount$1 save = new UserAccount$1(account, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        save.start();
        save.join();
        UserAccount next = new UserAccount();
        assertEquals(account.uuid, next.uuid);
        for (int i = 0; i < 500 && next.avatarThumbnail == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(next.avatar);
    }
}
