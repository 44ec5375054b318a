package com.bravoro.hexlink.blanksystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.plugin.SerialInstallSession;
import com.bravoro.hexlink.support.StorageUtils;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * On a TV without the SBRC helper (the Mi TV stand-in): the phone downloads the app with
 * progress and pushes it to the TV, and answers the TV's request for its number.
 */
@RunWith(RobolectricTestRunner.class)
public class BlankInstallTest {
    private StandInTv tv;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void connect() throws Exception {
        TvRig.start();
        tv = StandInTv.start(Brand.MITV, TvRig.MITV_HOST);
        TvRig.connect(tv.address, false, true);
    }

    private volatile boolean sessionEnded;

    @Subscribe
    public void onEvent(SerialInstallSession.SessionMarker marker) {
        sessionEnded = true;
    }

    @After
    public void stop() throws Exception {
        TvRig.resetController();
        tv.close();
    }

    @Test
    public void anAppIsDownloadedPushedToTheTvAndItsNumberPromptAnswered() throws Exception {
        TvRig.open(MainActivity.class);
        // an app of the store, as the start loaded it
        TvRig.until(() -> MarketAppRegistry.get("bravoro.sbrc.player") != null);
        final MarketApp game = MarketAppRegistry.get("bravoro.sbrc.player");

        // the store's install button
        game.launchOrInstall();
        String pushed = tv.await("apk:");
        assertTrue(game.installProgress.downloaded > 0);
        assertEquals("apk:" + game.installProgress.downloaded + " bytes", pushed);

        // the TV asks for the number it shows before it takes the app
        new InstallStateHandler(HexlinkController.getBlankSystem(), new File(StorageUtils.getApkCacheDir(), "bravoro.sbrc.player.apk"),
                game, null).setStatus(ActionBase.TaskStatus.NEEDS_USER_AUTHORIZATION);
        TvRig.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = (EditText) ((LinearLayout) ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        number.setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the app goes to the TV again
        TvRig.until(() -> tv.received().size() >= 2 && tv.received().get(1).startsWith("apk:"));
    }

    @Test
    public void aSerialInstallEndsPastAnAppTheStoreDoesNotList() {
        // a queued app missing from the store's list fails, and the session still ends
        MarketApp nowhere = new MarketApp("com.example.nowhere", "Nowhere", "http://apps.tvstore.example/apk/none.apk", "", "", 1, "", "");
        EventBus.getDefault().register(this);
        try {
            HexlinkController.getInstance().installNext(new SerialInstallSession(Collections.singletonList(nowhere)));
            TvRig.until(() -> sessionEnded);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
