package com.bravoro.hexlink.card;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.GridView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.sbrc.TvApp;

import bravoro.sbrc.client.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerCardTest {

    @After
    public void forgetTheTv() {
        HexlinkController.getInstance().currentDevice = null;
        AppRegistry.clearAll();
    }

    @Test
    public void theTvsAppsAreShownOpenedAndUninstalled() {
        TvDevice tv = new TvDevice(new InetSocketAddress("127.0.0.1", 9));
        tv.state = TvConnectionState.CONNECTED;
        HexlinkController.getInstance().currentDevice = tv;
        TvApp video = new TvApp(new AppInfo("Video", "com.example.video", "com.example.video/", 1, false, false));
        TvApp music = new TvApp(new AppInfo("Music", "com.example.music", "com.example.music/", 1, false, false));
        TvApp hidden = new TvApp(new AppInfo("Hidden", "com.example.hidden", "com.example.hidden/", 1, true, false));
        AppRegistry.installedApps.add(video);
        AppRegistry.installedApps.add(music);
        AppRegistry.installedApps.add(hidden);
        MarketAppRegistry.put(new MarketApp("com.example.video", "Video", "http://apps.tvstore.example/v.apk", "", "", 1, "", ""));

        ActivityController<AppManagerCard> controller = Robolectric.buildActivity(AppManagerCard.class).setup();
        AppManagerCard card = controller.get();
        // apps on the TV: the panel, not the helper prompt
        assertEquals(View.VISIBLE, card.findViewById(R.id.apps_panel).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.connect_prompt).getVisibility());
        GridLayout grid = (GridLayout) card.findViewById(R.id.stream_apps_grid);
        assertEquals(2, grid.getChildCount());

        grid.getChildAt(1).performClick();
        assertSame(music, AppRegistry.recentApps.get(0));
        assertEquals(1, ((GridView) card.findViewById(R.id.device_apps_list)).getAdapter().getCount());
        assertTrue(card.isFinishing());

        card = Robolectric.buildActivity(AppManagerCard.class).setup().get();
        grid = (GridLayout) card.findViewById(R.id.stream_apps_grid);
        grid.getChildAt(0).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        assertEquals("com.example.video", card.uninstalling);
        // the TV reports the app gone
        AppRegistry.removeApp("com.example.video");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Uninstalled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getChildCount());
    }
}
