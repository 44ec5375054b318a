package com.bravoro.hexlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.bravoro.hexlink.blanksystem.HexlinkController;

import bravoro.sbrc.miniservices.SbrcService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job: the old remote HexMain drives the TV over SBRC. */
@RunWith(RobolectricTestRunner.class)
public class HexMainTest {

    @Test
    public void tvButtonsReachTheTv() throws Exception {
        ServiceController<SbrcService> tv = OldTvs.startSbrcTv();
        try {
            List<Integer> keys = OldTvs.recordInjectedKeys();
            OldTvs.connectSbrc();
            HexMain main = Robolectric.buildActivity(HexMain.class).setup().get();
            main.findViewById(R.id.backButton).performClick();
            main.findViewById(R.id.homeButton).performClick();
            main.findViewById(R.id.menuButton).performClick();
            System.out.println("DBG connected=" + HexlinkController.getSbrcClient().sbrcSession.isConnected() + " state=" + HexlinkController.getSbrcClient().sbrcSession.getConnectionState());
            HexlinkController.getSbrcClient().sbrcSession.buttonPress(bravoro.sbrc.client.Button.kBack);
            OldTvs.until(() -> keys.size() >= 3);
            assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MENU), keys);
        } finally {
            HexlinkController.getSbrcClient().sbrcSession.disconnect();
            tv.destroy();
        }
    }
}
