package bravoro.sbrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Pair;

import bravoro.sbrc.client.DiscoveryOrigin;
import bravoro.sbrc.client.SbrcClient;
import bravoro.sbrc.client.ServerMetadata;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone finds SBRC TVs by scanning and probes one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-mdpi")
public class DiscoveryTest {
    private final SbrcLoopback.Tv mTv = new SbrcLoopback.Tv();
    private final SbrcLoopback.Phone mPhone = new SbrcLoopback.Phone();

    @After
    public void tearDown() {
        mPhone.destroy();
        mTv.stop();
    }

    @Test
    public void scanFindsTheTvAndCheckServerProbesIt() throws Exception {
        mPhone.scanServers();
        final Object[] found = mPhone.calls.await("available");
        final InetSocketAddress address = (InetSocketAddress) found[1];
        final ServerMetadata metadata = (ServerMetadata) found[2];
        assertEquals("Hexlink", found[0]);
        assertEquals(InetAddress.getLoopbackAddress(), address.getAddress());
        assertEquals(DiscoveryOrigin.kScan, metadata.discoveryOrigin);
        assertEquals(1280, metadata.screenWidth);
        assertEquals(Brands.kCurrent, metadata.brand);

        final Pair<String, ServerMetadata> check = SbrcClient.checkServer(address);
        assertEquals("Hexlink", check.first);
        assertEquals(metadata.serverId, check.second.serverId);

        // a port where no TV listens
        mTv.stop();
        assertNull(SbrcClient.checkServer(address));
    }
}
