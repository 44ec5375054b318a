package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.InternalClientFactory;
import bravoro.sbrc.miniservices.PaymentWindowActivity;
import bravoro.sbrc.miniservices.ProxyInternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClientFactory;
import bravoro.sbrc.ui.menu.MenuAction;
import bravoro.sbrc.ui.menu.VolumeClientFactory;
import bravoro.sbrc.ui.payment.PaymentClientFactory;

import com.bravoro.hexlink.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The TV half's own windows, the edge menus with the volume bar and the payment window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-mdpi")
public class TvWindowsTest {
    private static final long kMsb = SbrcLoopback.kDevice.getMostSignificantBits();
    private static final long kLsb = SbrcLoopback.kDevice.getLeastSignificantBits();
    private final SbrcLoopback.Tv mTv = new SbrcLoopback.Tv();
    private final SbrcLoopback.Phone mPhone = new SbrcLoopback.Phone();

    @After
    public void tearDown() {
        mPhone.destroy();
        mTv.stop();
    }

    private static Intent nextStartedActivity() {
        final Intent[] next = new Intent[1];
        SbrcLoopback.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    private static boolean shows(View view, CharSequence text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void edgeSwipesOpenTheMenusAndRunTheirActions() throws Exception {
        SbrcLoopback.connect(mPhone);
        final SbrcLoopback.Calls keys = SbrcLoopback.recordInjectedKeys();
        // a TV app wraps the connected phone's client in its own; the edge menus stay
        mTv.binder.getInternalClientFactory().delegate(
                new ProxyInternalClientFactory(mTv.binder.getInternalClientFactory()) {
                    @Override protected ProxyInternalClient wrap(InternalClient client) {
                        return new ProxyInternalClient(client) {};
                    }
                });
        final InternalClientFactory original = mTv.binder.getInternalClientFactory();

        // left edge: straight on is back, up is home
        mPhone.drag(5, 640, 305, 640);
        assertEquals(KeyEvent.KEYCODE_BACK, keys.await("key")[0]);
        mPhone.drag(5, 640, 205, 440);
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // right edge: the menu key
        mPhone.drag(715, 640, 415, 640);
        assertEquals(KeyEvent.KEYCODE_MENU, keys.await("key")[0]);

        // a TV app offers three definitions; up the right edge picks "super"
        final SbrcLoopback.Calls picked = new SbrcLoopback.Calls();
        mTv.binder.setRightMenu(new RightMenu(2, MenuAction.kHighDefinition, 3,
                new IRightMenuCallback.Stub() {
                    @Override public void internalReportSelect(int itemId) { picked.add("select", itemId); }
                }));
        mPhone.touch(android.view.MotionEvent.ACTION_DOWN, 715, 640);
        final View menus = original.getMenuAndVolumeWindow().getRootView();
        SbrcLoopback.until(() -> shows(menus, "Super"));
        mPhone.touch(android.view.MotionEvent.ACTION_MOVE, 415, 340);
        mPhone.touch(android.view.MotionEvent.ACTION_UP, 415, 340);
        assertEquals(MenuAction.kSuperDefinition.ordinal(), picked.await("select")[0]);

        // left edge down opens the volume bar; dragging across the phone turns the volume up
        final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        mPhone.drag(5, 640, 205, 840);
        SbrcLoopback.until(() -> mTv.binder.getInternalClientFactory() instanceof VolumeClientFactory);
        mPhone.drag(100, 640, 700, 640);
        SbrcLoopback.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(mTv.binder.getInternalClientFactory() == original);
    }

    @Test
    public void paymentWindowFollowsTheOrderTheTvAsksThePhoneToPay() throws Exception {
        SbrcLoopback.connect(mPhone);
        final SbrcLoopback.Calls tvApp = new SbrcLoopback.Calls();
        final String query = new PaymentOrderRequest(1001, "secret", "order-7",
                PaymentOrderRequest.Type.kVip, 1250, "VIP month", "30 days", null) {
            @Override protected void onResult(int resultCode, PaymentOrderResponse response) {}
        }.query;

        final int order = mTv.binder.requestPaymentOrder(SbrcLoopback.callback(tvApp, null),
                kMsb, kLsb, 20000, query);
        final Intent shown = nextStartedActivity();
        assertEquals(PaymentWindowActivity.class.getName(), shown.getComponent().getClassName());
        final Activity window = Robolectric.buildActivity(PaymentWindowActivity.class, shown)
                .setup().get();
        final View root = window.findViewById(android.R.id.content);
        assertTrue(shows(root, "VIP month"));
        assertTrue(shows(root, "\u00a512.50"));

        // the phone takes the order, then confirms the payment
        final Object[] asked = mPhone.calls.await("order");
        assertEquals(order, asked[0]);
        assertEquals(1250, ((PaymentOrderRequest) asked[1]).priceRmbCents());
        mPhone.paymentOrderResult(order, 0, null);
        final Object[] confirm = mPhone.calls.await("confirm");
        assertArrayEquals(new Object[] { 1001L, 1250L, order, "order-7" },
                new Object[] { confirm[1], confirm[2], confirm[3], confirm[4] });
        SbrcLoopback.until(() -> shows(root, window.getString(R.string.bravoro_sbrc_payment_confirming_title)));
        final String paid = "{\"orderId\":5,\"merchantOrderNo\":\"order-7\"}";
        mPhone.paymentConfirmResult((Integer) confirm[0], 0, paid);
        final Object[] result = tvApp.await("asyncResult2");
        assertEquals(order, result[0]);
        assertEquals(0, result[1]);
        assertEquals(paid, new String((byte[]) result[3], StandardCharsets.UTF_8));
        SbrcLoopback.until(() -> shows(root, window.getString(R.string.payment_success)));

        // a tap on the phone presses the dialog's button, which closes the window
        mPhone.drag(300, 600, 300, 600);
        SbrcLoopback.until(window::isFinishing);
        assertFalse(mTv.binder.getInternalClientFactory() instanceof PaymentClientFactory);
    }
}
