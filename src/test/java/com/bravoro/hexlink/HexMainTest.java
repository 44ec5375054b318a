package com.bravoro.hexlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.model.AppInfoRecord;
import com.bravoro.hexlink.model.ModeHolder;
import com.bravoro.hexlink.mode.LandscapeControl;
import com.bravoro.hexlink.payment.PaymentEvent;
import com.bravoro.hexlink.payment.PaymentResult;
import com.bravoro.hexlink.ui.UserConversationActivity;
import com.bravoro.hexlink.ui.device.DeviceActivity;
import com.umeng.fb.model.DevReply;

import bravoro.sbrc.miniservices.SbrcService;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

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
            main.findViewById(R.id.menuButton).performClick();
            OldTvs.until(() -> keys.size() >= 2);
            assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU), keys);
            // volume up raises the TV's volume
            AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
            for (int i = 0; i < 3; i++) main.findViewById(R.id.volUpButton).performClick();
            OldTvs.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);
            // with the link up, the landscape button opens the landscape remote
            main.onResume();
            main.findViewById(R.id.ClickToLandscapeButton).performClick();
            assertEquals(LandscapeControl.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            HexlinkController.getSbrcClient().sbrcSession.disconnect();
            tv.destroy();
        }
    }

    private static Intent touchAndGetStarted(HexMain main, int id) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        main.findViewById(id).dispatchTouchEvent(down);
        down.recycle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tvRequestsAndTouchesWithoutALink() {
        HexMain main = Robolectric.buildActivity(HexMain.class).setup().get();

        // without a TV, touching the remote area opens the device list
        assertEquals(DeviceActivity.class.getName(), touchAndGetStarted(main, R.id.portrait_root).getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();

        // the TV asks for text: the input dialog shows its text, and closes when the TV is done
        EventBus.getDefault().post(new ModeHolder(ModeHolder.Mode.SECOND, 7,
                new AppInfoRecord(7, InputType.TYPE_CLASS_TEXT, 0, "name", "abc")));
        Dialog input = ShadowDialog.getLatestDialog();
        assertEquals("abc", ((EditText) input.findViewById(R.id.ime_input)).getText().toString());
        EventBus.getDefault().post(new ModeHolder(ModeHolder.Mode.THIRD, 7, null));
        assertFalse(input.isShowing());

        // the TV shares a page: it goes to the phone's share chooser
        EventBus.getDefault().post(new ModeHolder("{\"ShareType\":0,\"ShareApiLevel\":1,\"ShareTitle\":\"Film\"}", ModeHolder.Mode.FIRST));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // a payment result from the TV is shown
        EventBus.getDefault().post(new PaymentEvent(new PaymentResult(3, false, "declined"), 3, PaymentEvent.PaymentEventType.TYPE_RESULT));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != input);

        // a developer's reply to the feedback becomes a notification that opens the conversation
        new HexMain.FeedbackSyncListener(main).onReceiveDevReply(Arrays.asList(new DevReply("fixed")));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(UserConversationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
