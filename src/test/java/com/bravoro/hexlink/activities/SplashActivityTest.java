package com.bravoro.hexlink.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.preview.MainContentFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Android creates HexlinkApplication, the launcher SplashActivity shows the splash
 * image and opens MainActivity after 2 s, and MainActivity shows its drawer, header, device strip
 * and home content.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Test
    public void splashShowsItsImageThenOpensTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HexlinkApplication);
        // the first start downloads the splash image and keeps its ETag
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        TvRig.until(() -> app.getSharedPreferences("hexlink", Context.MODE_PRIVATE).getString("splash_img_etag_pref", null) != null);
        assertTrue(app.getFileStreamPath("splash_screen_v2.png").length() > 0);
        // its own start of the main screen, due 2 s after it opened, is dropped or already done
        first.get().finish();
        first.destroy();
        shadowOf((Application) app).clearNextStartedActivities();

        // the next start shows it
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ImageView image = (ImageView) splash.findViewById(R.id.splash_screen_img);
        // the image is loaded on a background thread and set on the main thread
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the server sized it to the splash view, whose size the first start sent
        assertEquals(image.getMeasuredWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // on Wi-Fi, with no TV chosen yet
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("v2.4.1", ((TextView) main.findViewById(R.id.version_text)).getText().toString());
        assertEquals(app.getString(R.string.device_list_select_a_device),
                ((TextView) main.findViewById(R.id.device_name)).getText().toString());
        // the device strip holds at least the "find more" entry
        RecyclerView devices = (RecyclerView) main.findViewById(R.id.device_list);
        assertTrue(devices.getAdapter().getItemCount() >= 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainContentFragment);
    }
}
