package bravoro.sbrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Connect, identity, connection state and both ways of disconnecting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-mdpi")
public class SessionTest {
    private final SbrcLoopback.Tv mTv = new SbrcLoopback.Tv();
    private final SbrcLoopback.Phone mPhone = new SbrcLoopback.Phone();

    @After
    public void tearDown() {
        mPhone.destroy();
        mTv.stop();
    }

    @Test
    public void phoneConnectsIdentifiesItselfAndDisconnects() throws Exception {
        mPhone.setFeatures(new JSONObject().put("screenInches", 5.5));
        final InetSocketAddress address = SbrcLoopback.connect(mPhone);
        assertEquals(ConnectionState.kConnected, mPhone.getConnectionState());
        assertEquals(address, mPhone.getServerAddress());
        assertEquals("Hexlink", mPhone.getServerFeatures().getString("name"));

        final long msb = SbrcLoopback.kDevice.getMostSignificantBits();
        final long lsb = SbrcLoopback.kDevice.getLeastSignificantBits();
        final SbrcLoopback.Calls tvApp = new SbrcLoopback.Calls();
        final Identity identity = mTv.binder.setCallback(SbrcLoopback.callback(tvApp, null))[0];
        assertEquals(SbrcLoopback.kDevice, identity.deviceId);
        assertEquals(SbrcLoopback.kUser, identity.userId);
        assertEquals("phone user", identity.nickname);
        assertEquals((2 << 16) | (4 << 8) | 1, mTv.binder.getVersion(msb, lsb));
        assertEquals((720 << 16) | 1280, mTv.binder.getScreenSize(msb, lsb));
        assertEquals(5.5, new JSONObject(mTv.binder.getFeatures(msb, lsb)).getDouble("screenInches"), 0);

        // a new nickname reaches the TV
        mPhone.setUserId(new UUID(7, 8), "renamed");
        final Object[] update = tvApp.await("identityUpdate");
        assertEquals(7L, update[2]);
        assertEquals("renamed", update[4]);
        assertEquals("renamed", mTv.binder.copyAllClients()[0].nickname);

        mPhone.disconnect();
        assertEquals(DisconnectReason.kLocalDisconnect, mPhone.calls.await("disconnect")[0]);
        assertEquals(ConnectionState.kDisconnected, mPhone.getConnectionState());
        assertEquals(DisconnectReason.kPeerDisconnect.ordinal(), tvApp.await("disconnect")[2]);
        assertEquals(0, mTv.binder.copyAllClients().length);

        // the TV ends the session
        mPhone.connect(address);
        mPhone.calls.await("connect");
        tvApp.await("connect");
        mTv.binder.disconnect(msb, lsb);
        assertEquals(DisconnectReason.kPeerDisconnect, mPhone.calls.await("disconnect")[0]);
        assertEquals(DisconnectReason.kLocalDisconnect.ordinal(), tvApp.await("disconnect")[2]);
        assertTrue(mPhone.getServerFeatures() == null);
    }
}
