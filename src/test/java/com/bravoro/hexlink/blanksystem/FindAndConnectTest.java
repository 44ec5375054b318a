package com.bravoro.hexlink.blanksystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find TVs, auto-connect, connect to a chosen TV and lose it, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FindAndConnectTest {
    private final HexlinkController controller = HexlinkController.getInstance();
    private TvRig.SbrcTv tv;
    private StandInTv box;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void fresh() {
        TvRig.start();
    }

    @After
    public void stop() throws Exception {
        if (tv != null) tv.stop();
        if (box != null) box.close();
        TvRig.resetController();
    }

    private static List<String> stripNames(RecyclerView strip) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(String.valueOf(((TextView) strip.getChildAt(i).findViewById(R.id.item_device_text)).getText()));
        }
        return names;
    }

    private static void click(RecyclerView strip, String name) {
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 2000, strip.getMeasuredHeight());
        int i = stripNames(strip).indexOf(name);
        assertTrue(name + " in " + stripNames(strip), i >= 0);
        strip.getChildAt(i).performClick();
    }

    @Test
    public void theStripListsTheTvsFoundAndFindMoreRescans() throws Exception {
        MainActivity main = TvRig.open(MainActivity.class);
        tv = new TvRig.SbrcTv(null);
        box = StandInTv.start(Brand.MITV, TvRig.MITV_HOST);
        final RecyclerView strip = (RecyclerView) main.findViewById(R.id.device_list);

        // "find more" again while a TV is missing, once its scan is over
        for (int scan = 0; !stripNames(strip).contains("Hexlink") || !stripNames(strip).contains(StandInTv.DEVICE_NAME); scan++) {
            assertTrue(scan < 4);
            click(strip, main.getString(R.string.device_list_click_found_more));
            for (int i = 0; i < 600 && !(stripNames(strip).contains("Hexlink") && stripNames(strip).contains(StandInTv.DEVICE_NAME)); i++) {
                TvRig.idle();
                strip.requestLayout();
            }
        }
        TvDevice sbrcTv = TvRig.device(InetAddress.getLoopbackAddress());
        assertTrue(sbrcTv.connected);
        assertTrue(TvRig.device(box.address).blankSystem);
        String info = ((TextView) main.findViewById(R.id.device_list_info)).getText().toString();
        assertTrue(info, info.contains("2"));
    }

    @Test
    public void autoConnectsToTheOnlyTvAndThenToTheLastOne() throws Exception {
        tv = new TvRig.SbrcTv(null);
        HexlinkController.scanServers();
        TvRig.until(() -> TvRig.device(InetAddress.getLoopbackAddress()) != null);

        // the start-up timer's task: the only TV is connected
        new AutoConnectTask().run();
        TvRig.until(() -> controller.getConnectionState() == TvConnectionState.CONNECTED);

        // the phone forgets the TV; the next scan that finds it reconnects, as it is the last one
        controller.disconnectDevice();
        HexlinkController.getSbrcClient().sbrcSession.disconnect();
        HexlinkController.scanServers();
        TvRig.until(() -> controller.getConnectionState() == TvConnectionState.CONNECTED);
        assertEquals(InetAddress.getLoopbackAddress(), controller.getConnectedDevice().address.getAddress());
    }

    @Test
    public void aChosenTvIsConnectedShownInTheHeaderAndLost() throws Exception {
        tv = new TvRig.SbrcTv(null);
        MainActivity main = TvRig.open(MainActivity.class);
        final TextView header = (TextView) main.findViewById(R.id.device_name);
        final RecyclerView strip = (RecyclerView) main.findViewById(R.id.device_list);
        assertEquals(main.getString(R.string.device_list_select_a_device), header.getText().toString());

        HexlinkController.scanServers();
        TvRig.until(() -> {
            strip.requestLayout();
            return stripNames(strip).contains("Hexlink");
        });
        click(strip, "Hexlink");
        TvRig.until(() -> controller.getConnectionState() == TvConnectionState.CONNECTED);
        assertEquals("Hexlink", header.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_extra_button1).getVisibility());

        // the TV goes away: the header asks for a TV again
        tv.stop();
        tv = null;
        TvRig.until(() -> main.getString(R.string.device_list_select_a_device).equals(header.getText().toString()));
        assertEquals(null, controller.getConnectedDevice());

        // Wi-Fi goes away
        TvRig.setWifi(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TvRig.until(() -> main.getString(R.string.device_list_no_wifi).equals(header.getText().toString()));
    }
}
