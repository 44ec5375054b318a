package com.bravoro.hexlink.myapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {
    StandInTv tv;

    @After
    public void stop() throws Exception {
        HexlinkController.getInstance().disconnectDevice();
        AppRegistry.installedApps.clear();
        if (tv != null) {
            tv.close();
        }
    }

    @Test
    public void myAppsLaunchesAndUninstallsOnTheTv() throws Exception {
        tv = StandInTv.start(StandInTv.Brand.MAGICBOX, "127.0.0.61");
        tv.apps.put("com.standin.video", 1);
        tv.apps.put("bravoro.sbrc.services", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the start's own set-up runs first, then the TV is connected as the device list does
        final CountDownLatch started = new CountDownLatch(1);
        HexlinkController.postBackground(new Runnable() {
            @Override
            public void run() {
                started.countDown();
            }
        });
        assertTrue(started.await(30, TimeUnit.SECONDS));
        // found by the blank-system scan, as the device list offers it
        TvDevice device = new TvDevice(new InetSocketAddress(tv.address, tv.brand.port));
        device.setBlankSystem(true);
        TvRig.connectDevice(device, () -> HexlinkController.getInstance().currentDevice == device && device.blankSystem
                && !HexlinkController.getBlankSystem().getDevices().isEmpty());
        // the TV's app list replaces the registry once the TV is reached
        for (int i = 0; i < 500 && AppRegistry.getInstalledCount() != 2; i++) {
            Thread.sleep(20);
            if (i == 100) {
                // the list is asked again 2 s after the connection when the TV was not ready
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            }
        }

        // the device detail tells that the TV has its helper
        activity.onClickDeviceIcon(null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView plugins = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_device_customize_layout);
        plugins.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        plugins.layout(0, 0, 1000, plugins.getMeasuredHeight());
        assertEquals("Installed", ((TextView) plugins.getChildAt(0).findViewById(R.id.item_initialize_action)).getText().toString());

        assertTrue(activity.handleAction(PageTag.unknown, ActionParser.parse("hexlink://native?datauri=my_application")));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.application_list);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.getChildAt(0).performClick();
        assertNotNull(tv.await("launch:com.standin.video"));
        assertEquals("Opening com.standin.video", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(1).performLongClick();
        assertEquals(activity.getString(R.string.uninstall_failed_systemapp), ShadowToast.getTextOfLatestToast());

        grid.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        assertNotNull(tv.await("uninstall:com.standin.video"));
    }
}
