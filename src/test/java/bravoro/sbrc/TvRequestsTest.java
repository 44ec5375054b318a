package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import bravoro.sbrc.client.AppUpdateType;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Requests the TV half starts, and the phone's answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-mdpi")
public class TvRequestsTest {
    private static final long kMsb = SbrcLoopback.kDevice.getMostSignificantBits();
    private static final long kLsb = SbrcLoopback.kDevice.getLeastSignificantBits();
    private final SbrcLoopback.Tv mTv = new SbrcLoopback.Tv();
    private final SbrcLoopback.Phone mPhone = new SbrcLoopback.Phone();

    @After
    public void tearDown() {
        mPhone.destroy();
        mTv.stop();
    }

    @Test
    public void tvRequestsReachThePhoneAndItsAnswersComeBack() throws Exception {
        SbrcLoopback.connect(mPhone);
        final SbrcLoopback.Calls tvApp = new SbrcLoopback.Calls();
        final ISbrcServiceCallback callback = SbrcLoopback.callback(tvApp, null);

        final int avatar = mTv.binder.requestAvatar2(callback, kMsb, kLsb, 20000, 64, 48, 8);
        assertArrayEquals(new Object[] { avatar, 64, 48, 8 }, mPhone.calls.await("avatar"));
        mPhone.avatarResult(avatar, 0, new byte[] { 7 });
        Object[] reply = tvApp.await("asyncResult2");
        assertArrayEquals(new Object[] { avatar, 0, 0 }, new Object[] { reply[0], reply[1], reply[2] });
        assertArrayEquals(new byte[] { 7 }, (byte[]) reply[3]);

        final byte[] html = "<p>hi</p>".getBytes(StandardCharsets.UTF_8);
        final int share = mTv.binder.requestShare2(callback, kMsb, kLsb, 20000,
                ShareType.kHtmlImage.value, 320, 568, html);
        final Object[] shared = mPhone.calls.await("share");
        assertEquals(ShareType.kHtmlImage, shared[1]);
        assertArrayEquals(html, (byte[]) shared[2]);
        assertEquals(568, shared[4]);
        mPhone.shareResult(share, 1);
        assertEquals(1, tvApp.await("asyncResult2")[2]);

        // text input: the phone is given the hint and the text, and its edits come back
        final int input = mTv.binder.requestStartInputText(callback, kMsb, kLsb, 20000,
                InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE, "Your name", "Bo");
        assertArrayEquals(new Object[] { input, InputType.TYPE_CLASS_TEXT,
                EditorInfo.IME_ACTION_DONE, "Your name", "Bo" }, mPhone.calls.await("startInput"));
        mPhone.inputTextResult(input, 0, InputTextInfo.updated("Bob", 3));
        reply = tvApp.await("reportInputText");
        assertEquals("Bob", ((InputTextInfo) reply[3]).newText);
        mTv.binder.endInputText(kMsb, kLsb, input);
        assertEquals(input, mPhone.calls.await("endInput")[0]);

        mTv.binder.setUserInterfaceMode1(kMsb, kLsb, (byte) 3, (byte) 0, (byte) 0, (byte) 0,
                (byte) 1, (byte) 1, true);
        final Object[] mode = mPhone.calls.await("mode");
        assertEquals(UserInterfaceMode.InteractionType.kStandard,
                ((UserInterfaceMode) mode[0]).interactionTypes[0]);
        assertEquals(UserInterfaceMode.InteractionType.kArrowKeys,
                ((UserInterfaceMode) mode[1]).interactionTypes[0]);
        assertEquals(true, ((UserInterfaceMode) mode[1]).isLandscape);

        // subscriptions switch the phone's sensors
        mTv.binder.subscribe(0x80 | 0x200, SubscriptionAction.kSubscribe.ordinal());
        assertEquals(true, mPhone.calls.await("accelerometer")[0]);
        assertEquals(true, mPhone.calls.await("motionDetector")[0]);
        mTv.binder.subscribe(0x80, SubscriptionAction.kUnsubscribe.ordinal());
        assertEquals(false, mPhone.calls.await("accelerometer")[0]);

        mTv.binder.vibrate1(kMsb, kLsb);
        mPhone.calls.await("vibrate");
        mTv.binder.blankSystemCommand(SbrcLoopback.kDevice, 42, 0);
        assertArrayEquals(new Object[] { 0, 42 }, mPhone.calls.await("blankSystem"));
        mTv.binder.appUpdate(AppUpdateType.kAdded, "com.example.new");
        assertArrayEquals(new Object[] { AppUpdateType.kAdded, "com.example.new" },
                mPhone.calls.await("appUpdate"));
    }
}
