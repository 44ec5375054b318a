package com.bravoro.hexlink.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.ScreenConfig.ScreenMetrics;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.payment.PaymentDialogTest;
import com.bravoro.hexlink.payment.PaymentResultRegistry;
import com.bravoro.hexlink.support.SharedPrefsHolder;

import bravoro.sbrc.InputTextInfo;
import bravoro.sbrc.PaymentOrderRequest;
import bravoro.sbrc.android.DirectionModule;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.InternalClientFactory;
import bravoro.sbrc.miniservices.PaymentWindowActivity;
import bravoro.sbrc.miniservices.ProxyInternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClientFactory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.UUID;

import stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * On an SBRC TV: ControlActivity's keys, touchpad, screenshot, text, sensors;
 * and what the TV asks of the user there: a payment, the avatar, a share.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
    private TvRig.SbrcTv tv;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void connect() throws Exception {
        TvRig.start();
        tv = new TvRig.SbrcTv(screen());
        TvRig.connect(InetAddress.getLoopbackAddress(), true, false);
    }

    @After
    public void stop() {
        if (paymentWindow != null) {
            // what the window was sent lands before it closes
            TvRig.idle();
            paymentWindow.pause().stop().destroy();
        }
        tv.stop();
        TvRig.resetController();
    }

    /** The TV's screen, as a PNG. */
    private static byte[] screen() {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(16, 9, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static ControlActivity open() {
        return TvRig.open(ControlActivity.class);
    }

    @Test
    public void buttonsAndThePhonesVolumeKeysReachTheTv() throws Exception {
        TvRig.Calls keys = tv.recordKeys();
        AudioManager audio = (AudioManager) tv.controller.get().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ControlActivity control = open();

        control.findViewById(R.id.button_back).performClick();
        assertEquals(KeyEvent.KEYCODE_BACK, keys.await("key")[0]);
        control.findViewById(R.id.button_menu).performClick();
        assertEquals(KeyEvent.KEYCODE_MENU, keys.await("key")[0]);
        // the TV's volume bar moves in fifths of a volume step, so a few presses raise it a step
        for (int i = 0; i < 6; i++) control.findViewById(R.id.button_volume_up).performClick();
        TvRig.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);
        final int raised = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // the phone's own volume key goes to the TV while the setting is on, and stays on the phone when off
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        for (int i = 0; i < 6; i++) assertTrue(control.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        TvRig.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) < raised);
        SharedPrefsHolder.getPreferences().edit().putBoolean("PREFS_VolumeControl", false).commit();
        try {
            assertTrue(!control.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        } finally {
            SharedPrefsHolder.getPreferences().edit().remove("PREFS_VolumeControl").commit();
        }
    }

    @Test
    public void theTouchpadMovesReachTheTv() throws Exception {
        TvRig.Calls keys = tv.recordKeys();
        // the TV app reads the finger as arrow keys
        final InternalClientFactory original = tv.binder.getInternalClientFactory();
        original.delegate(new ProxyInternalClientFactory(original) {
            @Override
            protected ProxyInternalClient wrap(InternalClient client) {
                return new ProxyInternalClient(client) {
                    {
                        setModules(new DirectionModule());
                    }
                };
            }
        });
        View pad = open().findViewById(R.id.touch_layout);

        // a finger from the middle of the screen a quarter of its width to the right
        float x = ScreenMetrics.shortSide / 2f, y = ScreenMetrics.longSide / 2f, step = ScreenMetrics.shortSide / 16f;
        TvRig.touch(pad, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) TvRig.touch(pad, MotionEvent.ACTION_MOVE, x + step * i, y);
        TvRig.touch(pad, MotionEvent.ACTION_UP, x + step * 4, y);
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, keys.await("key")[0]);
    }

    @Test
    public void aScreenshotOfTheTvIsSavedAndOfferedToOpen() throws Exception {
        ControlActivity control = open();
        control.findViewById(R.id.control_menu).performClick();
        TvRig.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_screenshot).performClick();

        TvRig.until(() -> control.findViewById(android.support.design.R.id.snackbar_action) != null);
        control.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent view = shadowOf(control).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(screen().length, new java.io.File(view.getData().getPath()).length());
        // and the gallery has it
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(control.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void theTvTurnsOnThePhonesAccelerometer() throws Exception {
        SensorManager sensors = (SensorManager) tv.controller.get().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = Shadow.extract(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowSensors.addSensor(accelerometer);
        open();

        tv.binder.subscribe(0x80, bravoro.sbrc.SubscriptionAction.kSubscribe.ordinal());
        TvRig.until(() -> shadowSensors.getListeners().size() > 0);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {0, 0, 9.80665f}).setTimestamp(1).build());
        // the TV hears how the phone moves, in g
        assertEquals(-1.0f, (Float) tv.tvApp.await("accelerometer")[4], 0.001f);

        tv.binder.subscribe(0x80, bravoro.sbrc.SubscriptionAction.kUnsubscribe.ordinal());
        TvRig.until(() -> shadowSensors.getListeners().isEmpty());
    }

    @Test
    public void theTextDialogSendsAsYouTypeAndOnConfirm() throws Exception {
        open();
        UUID phone = HexlinkController.getDeviceCache().udid;
        int input = tv.binder.requestStartInputText(tv.callback, phone.getMostSignificantBits(), phone.getLeastSignificantBits(),
                20000, android.text.InputType.TYPE_CLASS_TEXT, 0, "Your name", "Bo");
        TvRig.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ime_input) != null);
        EditText text = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ime_input);
        assertEquals("Your name", String.valueOf(text.getHint()));
        assertEquals("Bo", text.getText().toString());

        text.setText("Bob");
        Object[] typed;
        do {
            typed = tv.tvApp.await("reportInputText");
            assertEquals(input, typed[0]);
        } while (!"Bob".equals(((InputTextInfo) typed[3]).newText));
        ShadowDialog.getLatestDialog().findViewById(R.id.input_finish).performClick();
        tv.tvApp.await("reportInputText");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** The TV's payment window, while a test has it open. */
    private ActivityController<?> paymentWindow;

    /**
     * The TV asks the connected phone to pay an order and shows its payment window; the payment
     * dialog opens over the control screen.
     */
    private int order(String subject, long cents) throws Exception {
        UUID phone = HexlinkController.getDeviceCache().udid;
        int order = tv.binder.requestPaymentOrder(tv.callback, phone.getMostSignificantBits(), phone.getLeastSignificantBits(),
                20000, PaymentDialogTest.order(subject, cents).query);
        Intent window;
        do {
            window = shadowOf(tv.controller.get()).getNextStartedActivity();
        } while (!PaymentWindowActivity.class.getName().equals(window.getComponent().getClassName()));
        paymentWindow = Robolectric.buildActivity(PaymentWindowActivity.class, window).setup();
        TvRig.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.payment_back) != null);
        assertEquals(subject, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_subject)).getText().toString());
        return order;
    }

    /** The phone's next answer of that kind (an order's or a confirmation's) that reaches the TV's app. */
    private Object[] answer(int typeCode) {
        Object[] answer;
        do {
            answer = tv.tvApp.await("asyncResult2");
        } while (!answer[2].equals(typeCode));
        return answer;
    }

    @Test
    public void theTvsOrderOpensThePaymentDialogAndLeavingItUnpaidAnswersFour() throws Exception {
        open();
        int order = order("VIP month", 1250);
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_back).performClick();
        Object[] answer = answer(PaymentOrderRequest.kPaymentOrderTypeCode);
        assertEquals(order, answer[0]);
        assertEquals(4, answer[1]);
    }

    /** Whether the TV's payment window shows that text. */
    private boolean windowShows(int text) {
        ArrayList<View> found = new ArrayList<View>();
        paymentWindow.get().getWindow().getDecorView().findViewsWithText(found,
                paymentWindow.get().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void theTvsPaymentConfirmationIsAnsweredFromTheOrderServer() throws Exception {
        open();
        int order = order("Confirmed", 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.method_alipay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // the phone is done with Alipay (unpaid here) and with its call to sign the order, so no connection
        // to the order server is still in use when the port is switched off and the idle ones are dropped
        TvRig.until(() -> PaymentResultRegistry.find(order) != null);
        UUID phone = HexlinkController.getDeviceCache().udid;

        // with the order server out of reach, the phone has no answer (6) and the TV's window offers a retry
        String server = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        HttpUtils.getClient().connectionPool().evictAll();
        try {
            tv.binder.requestPaymentConfirm(tv.callback, phone.getMostSignificantBits(), phone.getLeastSignificantBits(),
                    20000, 1001L, 300L, order, "M300");
            TvRig.until(() -> windowShows(R.string.bravoro_sbrc_payment_retry_title));
        } finally {
            System.setProperty("http.proxyPort", server);
        }

        // once the order server has it paid, the retry is answered paid, and the TV's app hears it for its order
        ApiServer.Order placed = null;
        for (ApiServer.Order each : TvRig.api.orders.values()) {
            if ("Confirmed".equals(each.form.get("subject"))) placed = each;
        }
        placed.status = 1;
        int before = TvRig.api.requests.size();
        tv.binder.requestPaymentConfirm(tv.callback, phone.getMostSignificantBits(), phone.getLeastSignificantBits(),
                20000, 1001L, 300L, order, "M300");
        Object[] answer = answer(PaymentOrderRequest.kPaymentConfirmTypeCode);
        assertEquals(order, answer[0]);
        assertEquals(0, answer[1]);
        assertTrue(new String((byte[]) answer[3], "UTF-8").contains("\"status\":1"));
        // one look at the order was enough
        synchronized (TvRig.api.requests) {
            assertEquals(1, java.util.Collections.frequency(TvRig.api.requests.subList(before, TvRig.api.requests.size()),
                    "GET api.store.example/orders/" + placed.id));
        }
        TvRig.until(() -> windowShows(R.string.payment_success));
    }

    @Test
    public void theTvGetsTheUsersAvatarAtItsSize() throws Exception {
        open();
        HexlinkController.getDeviceCache().avatar = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        UUID phone = HexlinkController.getDeviceCache().udid;
        int avatar = tv.binder.requestAvatar2(tv.callback, phone.getMostSignificantBits(), phone.getLeastSignificantBits(),
                20000, 32, 24, 8);
        Object[] answer = tv.tvApp.await("asyncResult2");
        assertEquals(avatar, answer[0]);
        assertEquals(0, answer[1]);
        Bitmap sent = BitmapFactory.decodeByteArray((byte[]) answer[3], 0, ((byte[]) answer[3]).length);
        assertEquals(32, sent.getWidth());
        assertEquals(24, sent.getHeight());
    }

    @Test
    public void aPageTheTvSharesIsOfferedToShareFromThePhone() throws Exception {
        ControlActivity control = open();
        UUID phone = HexlinkController.getDeviceCache().udid;
        String page = "{\"ShareType\":0,\"ShareApiLevel\":2,\"ShareTitle\":\"Film\","
                + "\"ShareUrl\":\"http://m.example-video.example/play/1\"}";
        tv.binder.requestShare2(tv.callback, phone.getMostSignificantBits(), phone.getLeastSignificantBits(), 20000,
                bravoro.sbrc.ShareType.kHtmlImage.value, 320, 568, page.getBytes("UTF-8"));
        // without WeChat on the phone, the system's chooser offers the page
        TvRig.until(() -> shadowOf(control).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(control).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://m.example-video.example/play/1",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
