package com.bravoro.hexlink.devicedetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.plugin.PluginManager;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * On an SBRC TV: the device detail dialog (IP, rename, one-click install of the TV
 * helper plugins), and an install's progress and its cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    private static final String[] PLUGINS = {"bravoro.sbrc.services", "bravoro.sbrc.player", "bravoro.sbrc.ime"};
    /** Where the stand-in servers serve each plugin, as the app's synced data names it. */
    private static final String[] PATHS = {"/hexlink-tv/services.apk", "/apk/bravoro.sbrc.player.apk", "/apk/bravoro.sbrc.ime.apk"};
    private TvRig.SbrcTv tv;
    private MainActivity main;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void connect() throws Exception {
        TvRig.start();
        tv = new TvRig.SbrcTv(null);
        TvRig.connect(InetAddress.getLoopbackAddress(), true, false);
        // the helper plugins as the start found them on the update server and the app store
        TvRig.until(() -> MarketAppRegistry.get(PLUGINS[0]) != null && MarketAppRegistry.get(PLUGINS[2]) != null);
        main = TvRig.open(MainActivity.class);
    }

    @After
    public void stop() {
        tv.stop();
        TvRig.resetController();
    }

    private Dialog openDetail() {
        main.onClickDeviceIcon(null);
        TvRig.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The installers the TV has started so far. */
    private static int installers() {
        int n = 0;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if ("application/vnd.android.package-archive".equals(intent.getType())) n++;
        }
        return n;
    }

    private static String rowAction(Dialog detail, int row) {
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.dialog_device_customize_layout);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, rows.getMeasuredHeight());
        return ((TextView) rows.getChildAt(row).findViewById(R.id.item_initialize_action)).getText().toString();
    }

    @Test
    public void theDetailShowsTheIpRenamesTheTvAndInstallsTheHelperPlugins() throws Exception {
        Dialog detail = openDetail();
        assertEquals("127.0.0.1", ((TextView) detail.findViewById(R.id.dialog_device_current_ip)).getText().toString());
        assertEquals(main.getString(R.string.install), rowAction(detail, 0));

        ((EditText) detail.findViewById(R.id.dialog_device_tv_name)).setText("Living room");
        detail.findViewById(R.id.dialog_device_close).performClick();
        // the TV is told, and the phone shows the new name at once
        assertEquals("Living room", HexlinkController.getInstance().getConnectedDevice().name);
        TvRig.idle();

        // one click installs every plugin in turn on the TV
        ShadowToast.reset();
        openDetail().findViewById(R.id.dialog_device_active_button).performClick();
        TvRig.until(() -> main.getString(R.string.device_list_upgraded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, installers());
    }

    @Test
    public void anInstallShowsItsProgressAndCanBeCancelled() throws Exception {
        TvRig.api.hold(PATHS[0]);
        TvRig.api.hold(PATHS[1]);
        ShadowToast.reset();
        Dialog detail = openDetail();
        detail.findViewById(R.id.dialog_device_active_button).performClick();

        // half of the first plugin is on the TV
        final String installing = String.format(main.getString(R.string.plugin_install_progressing), "");
        TvRig.until(() -> rowAction(detail, 0).startsWith(installing)
                && Math.abs(Integer.parseInt(rowAction(detail, 0).substring(installing.length())) - 50) <= 1);
        detail.findViewById(R.id.dialog_device_close).performClick();
        TvRig.idle();
        TvRig.api.release(PATHS[0]);

        // the next one is offered for cancelling
        TvRig.until(() -> main.findViewById(android.support.design.R.id.snackbar_action) != null
                && ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString()
                        .equals(main.getString(R.string.installing, MarketAppRegistry.get(PLUGINS[1]).displayName)));
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TvRig.until(() -> MarketAppRegistry.get(PLUGINS[1]).state == InstallState.NoInstalled);
        // the TV drops that download once the rest arrives, and the session goes on with the last plugin
        TvRig.api.release(PATHS[1]);
        TvRig.until(() -> !PluginManager.hasSession());
        assertEquals(2, installers());
    }
}
