package bravoro.sbrc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import bravoro.sbrc.android.DirectionModule;
import bravoro.sbrc.client.Button;
import bravoro.sbrc.events.PanState;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.InternalClientFactory;
import bravoro.sbrc.miniservices.ProxyInternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClientFactory;
import bravoro.sbrc.modules.JoystickGamepadModule;
import bravoro.sbrc.modules.Module;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Touches, buttons and sensors of the phone reach the TV half's clients and modules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-mdpi")
public class RemoteInputTest {
    private final SbrcLoopback.Tv mTv = new SbrcLoopback.Tv();
    private final SbrcLoopback.Phone mPhone = new SbrcLoopback.Phone();

    @After
    public void tearDown() {
        mPhone.destroy();
        mTv.stop();
    }

    /** Puts one module under the whole touch area of every phone, as a TV app's client does. */
    static final class ModuleFactory extends ProxyInternalClientFactory {
        private final Module mModule;

        ModuleFactory(InternalClientFactory original, Module module) {
            super(original);
            mModule = module;
        }

        @Override
        protected ProxyInternalClient wrap(InternalClient client) {
            return new ProxyInternalClient(client) {
                {
                    setModules(mModule);
                }
            };
        }
    }

    @Test
    public void inputReachesTheTvHalf() throws Exception {
        SbrcLoopback.connect(mPhone);
        final SbrcLoopback.Calls tvApp = new SbrcLoopback.Calls();
        mTv.binder.setCallback(SbrcLoopback.callback(tvApp, null));
        final SbrcLoopback.Calls keys = SbrcLoopback.recordInjectedKeys();
        final InternalClientFactory original = mTv.binder.getInternalClientFactory();

        // sensors go on to the TV app
        mPhone.accelerometer(0.25f, 0.5f, 1.0f);
        assertEquals(1.0f, tvApp.await("accelerometer")[4]);
        final bravoro.sbrc.events.MotionEvent motion = bravoro.sbrc.events.MotionEvent.alloc();
        motion.gravityZ = 9.5f;
        motion.availableData = 3;
        mPhone.motion(motion);
        final Object[] moved = tvApp.await("motion");
        assertEquals(9.5f, moved[7]);
        assertEquals((byte) 3, moved[18]);

        // a d-pad module injects the keys the finger draws
        original.delegate(new ModuleFactory(original, new DirectionModule()));
        mPhone.drag(300, 600, 400, 610);
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, keys.await("key")[0]);
        mPhone.drag(300, 600, 300, 600);
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, keys.await("key")[0]);

        // a gamepad: buttons on the right half, a joystick on the left
        final SbrcLoopback.Calls pad = new SbrcLoopback.Calls();
        original.delegate(new ModuleFactory(original, new JoystickGamepadModule() {
            @Override protected void onJoystickEvent(PanState state, float x, float y) {
                pad.add(state.name(), x, y);
            }
            @Override protected void onButtonDown(int key) { pad.add("down", key); }
            @Override protected void onButtonUp(int key) { pad.add("up", key); }
            @Override protected void onButtonCancel(int key) { pad.add("cancel", key); }
        }));
        mPhone.drag(650, 648, 650, 648);
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, pad.await("down")[0]);
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, pad.await("up")[0]);
        mPhone.drag(200, 640, 260, 640);
        pad.await("kBegin");
        assertEquals(60.0f, pad.await("kEnd")[0]);

        // buttons: back is injected, volume up raises the TV's volume
        original.revert();
        mPhone.buttonPress(Button.kBack);
        assertEquals(KeyEvent.KEYCODE_BACK, keys.await("key")[0]);
        final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        for (int i = 0; i < 3; i++) mPhone.buttonPress(Button.kVolumeUp);
        SbrcLoopback.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 8);
    }

    /** Fingers 0 and 1 at (x0, y) and (x1, y), in one event of that action. */
    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        final MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties() };
        ids[0].id = 0;
        ids[1].id = 1;
        final MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(),
                new MotionEvent.PointerCoords() };
        at[0].x = x0; at[0].y = y; at[1].x = x1; at[1].y = y;
        final long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void longPressesEdgeSwipesAndPinchesReachTheTvApp() throws Exception {
        SbrcLoopback.connect(mPhone);
        final SbrcLoopback.Calls tvApp = new SbrcLoopback.Calls();
        mTv.binder.setCallback(SbrcLoopback.callback(tvApp, null));

        // a still finger held past the long-press time, while it is held
        mPhone.touch(MotionEvent.ACTION_DOWN, 300, 600);
        assertEquals(1, tvApp.await("longPress")[3]);
        mPhone.touch(MotionEvent.ACTION_UP, 300, 600);

        // from the left side of the screen towards the right one
        mPhone.drag(2, 400, 400, 400);
        final Object[] edge = tvApp.await("edgeSwipe");
        assertEquals(0, edge[2]);
        assertEquals(1, edge[3]);

        // two fingers 100 apart spread to 200
        mPhone.touch(MotionEvent.ACTION_DOWN, 300, 600);
        mPhone.touch(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                300, 400, 600), false);
        mPhone.touch(twoFingers(MotionEvent.ACTION_MOVE, 250, 450, 600), false);
        mPhone.touch(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                250, 450, 600), false);
        mPhone.touch(MotionEvent.ACTION_UP, 250, 600);
        Object[] pinch = tvApp.await("transform");
        assertEquals(350, pinch[2]);
        assertEquals(50, pinch[5]);
        assertEquals(PanState.kBegin.ordinal(), pinch[8]);
        Object[] last;
        do {
            last = pinch;
            pinch = tvApp.await("transform");
        } while (!pinch[8].equals(PanState.kEnd.ordinal()));
        assertEquals(100, last[5]);

        // a cancelled two-finger touch lifts both fingers, so the next one-finger tap is a tap
        mPhone.touch(MotionEvent.ACTION_DOWN, 300, 600);
        mPhone.touch(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                300, 400, 600), false);
        mPhone.touch(twoFingers(MotionEvent.ACTION_CANCEL, 300, 400, 600), false);
        mPhone.drag(300, 600, 300, 600);
        assertEquals(1, tvApp.await("tap")[3]);
    }
}
