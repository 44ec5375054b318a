package com.bravoro.hexlink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.market.model.MarketAppRegistry;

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
import org.robolectric.shadows.ShadowLog;

/** A web video sent to the TV, and the "not connected" and "helper app missing" prompts. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private TvRig.SbrcTv tv;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void fresh() throws Exception {
        TvRig.start();
    }

    @After
    public void stop() {
        TvRig.resetController();
        if (tv != null) tv.stop();
    }

    private static AlertDialog prompt() {
        TvRig.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theNotConnectedPromptOffersHelpAndTheDeviceList() throws Exception {
        MainActivity main = TvRig.open(MainActivity.class);
        // no TV: the device icon asks for one
        main.onClickDeviceIcon(null);
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TvRig.idle();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleWebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://www.remote-help.example/faq_howtolink.html", faq.getStringExtra("EXTRA_START_URL"));

        // "I see" opens the device list
        main.onClickDeviceIcon(null);
        AlertDialog prompt = prompt();
        main.slideController.collapse();
        TvRig.until(() -> main.slideController.offset == main.slideController.maxOffset);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TvRig.until(() -> main.slideController.offset == 0.0f);
    }

    @Test
    public void theHelperMissingPromptInstallsTheHelper() throws Exception {
        tv = new TvRig.SbrcTv(null);
        TvRig.connect(InetAddress.getLoopbackAddress(), true, false);
        // the helper as the start's sync found it on the update server
        TvRig.until(() -> MarketAppRegistry.get("bravoro.sbrc.services") != null);
        ControlActivity control = TvRig.open(ControlActivity.class);

        // the touch mode needs the helper on the TV
        control.findViewById(R.id.control_menu).performClick();
        TvRig.idle();
        RecyclerView modes = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.mode_selector_layout);
        modes.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        modes.layout(0, 0, 2000, modes.getMeasuredHeight());
        modes.getChildAt(0).performClick();
        AlertDialog prompt = prompt();
        assertEquals(control.getString(R.string.plugin_required, control.getString(R.string.hex_link)),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        // Install puts it on the TV
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TvRig.until(() -> HexlinkController.getSbrcClient().sbrcSession.pendingUpdates.contains("bravoro.sbrc.services"));
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aWebVideoIsSentToTheTv() throws Exception {
        tv = new TvRig.SbrcTv(null);
        TvRig.connect(InetAddress.getLoopbackAddress(), true, false);

        HexlinkController.sendLaunchRequest("http://video.example/clip.mp4");
        // the TV answers; its TV half plays nothing itself
        TvRig.until(() -> {
            for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4")) {
                if (hit.msg.contains("PlayOnTvFailed:3")) return true;
            }
            return false;
        });
    }
}
