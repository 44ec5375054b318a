package com.bravoro.hexlink.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.OldTvs;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.devicedetail.FastInstallDialog;
import com.bravoro.hexlink.ui.TvSettingActivity;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.SbrcService;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: the old device screen lists, connects, renames and pairs TVs, and takes the TV's screenshot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @Test
    public void listsConnectsAndRenamesATv() throws Exception {
        ServiceController<SbrcService> tv = OldTvs.startSbrcTv();
        try {
            DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class).setup().get();
            // the Wi-Fi entry opens the system's network picker
            screen.findViewById(R.id.old_set_wifi).performClick();
            assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(screen).getNextStartedActivity().getAction());

            // the scan started on resume finds the TV; a click on it connects, the screen closes
            // and half a second later the SBRC remote comes back
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.device_list);
            OldTvs.until(() -> HexlinkController.getDeviceFinder().getDevices().size() == 2);
            OldTvs.until(() -> {
                list.measure(1000, 200);
                list.layout(0, 0, 1000, 200);
                return list.getChildCount() == 2;
            });
            list.getChildAt(0).performClick();
            OldTvs.until(() -> HexlinkController.getSbrcClient().sbrcSession.isConnected() && screen.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(HexMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // reopened with the TV connected, the screenshot entry takes the TV's screen and offers to open it
            ((BaseServiceNative) tv.get().onBind(new Intent())).setCallback((ISbrcServiceCallback) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {ISbrcServiceCallback.class},
                    (proxy, method, args) -> method.getName().equals("screenshot") ? new byte[] {1, 2, 3} : null));
            DeviceActivity again = Robolectric.buildActivity(DeviceActivity.class).setup().get();
            again.findViewById(R.id.old_screenshot).performClick();
            OldTvs.until(() -> shadowOf(again).peekNextStartedActivity() != null);
            Intent view = shadowOf(again).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(3, new java.io.File(view.getData().getPath()).length());

            // the rename screen names the connected TV
            TvDevice device = HexlinkController.getInstance().currentDevice;
            screen.findViewById(R.id.old_edit_name).performClick();
            assertEquals(TvSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            TvSettingActivity rename = Robolectric.buildActivity(TvSettingActivity.class).setup().get();
            ((EditText) rename.findViewById(R.id.input_content)).setText("Living room");
            rename.doFinish(null);
            assertEquals("Living room", device.name);
            assertTrue(rename.isFinishing());
        } finally {
            HexlinkController.getSbrcClient().sbrcSession.disconnect();
            tv.destroy();
        }
    }

    @Test
    public void aScreenshotOfABoxWithoutTheSbrcLinkEndsWithItsMessageAndTheNextIsTaken() throws Exception {
        TvRig.start();
        ServiceController<SbrcService> tv = OldTvs.startSbrcTv();
        ((BaseServiceNative) tv.get().onBind(new Intent())).setCallback((ISbrcServiceCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ISbrcServiceCallback.class},
                (proxy, method, args) -> method.getName().equals("screenshot") ? new byte[] {1, 2, 3} : null));
        // a MagicBox in the subnet that the build's blank-system scan covers (pom.xml)
        StandInTv box = StandInTv.start(StandInTv.Brand.MAGICBOX, "127.0.0.97");
        try {
            // the box has no SBRC link: its screenshot ends with the message for that, and the
            // progress closes
            TvRig.connect(box.address, false, true);
            DeviceActivity screen = TvRig.open(DeviceActivity.class);
            screen.findViewById(R.id.old_screenshot).performClick();
            OldTvs.until(() -> screen.getString(R.string.screen_fail_taking).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());

            // once an SBRC TV is connected, the next screenshot is taken and offered to open
            TvRig.connect(InetAddress.getLoopbackAddress(), true, false);
            DeviceActivity again = TvRig.open(DeviceActivity.class);
            again.findViewById(R.id.old_screenshot).performClick();
            OldTvs.until(() -> {
                Intent next = shadowOf(again).getNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            });
        } finally {
            TvRig.resetController();
            box.close();
            tv.destroy();
        }
    }

    @Test
    public void pairingHandsThePinToTheBlankSystem() {
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        final List<String> pins = new ArrayList<String>();
        EventBus.getDefault().post(new FastInstallDialog.CallbackHolder(new FastInstallDialog.InputCallback() {
            @Override
            public void onInput(String value) {
                pins.add(value);
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.blanksystem_input_edittext)).setText("4711");
        dialog.findViewById(R.id.blanksystem_input_submit).performClick();
        assertEquals("4711", pins.get(0));
        assertTrue(!dialog.isShowing());
    }
}
