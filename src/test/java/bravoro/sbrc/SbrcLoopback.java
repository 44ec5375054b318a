package bravoro.sbrc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import bravoro.sbrc.client.SbrcClient;
import bravoro.sbrc.client.ServerMetadata;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.SbrcService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: the TV half's SbrcService and a phone half (a plain SbrcClient that records what
 * it is told) in one JVM, talking through the native library over loopback.
 */
final class SbrcLoopback {
    static final UUID kDevice = new UUID(0x1111, 0x2222);
    static final UUID kUser = new UUID(0x3333, 0x4444);

    private SbrcLoopback() {}

    /** Records each call as its name followed by its arguments. */
    static final class Calls {
        private final List<Object[]> mCalls = new ArrayList<Object[]>();

        synchronized void add(String name, Object... args) {
            Object[] call = new Object[args.length + 1];
            call[0] = name;
            System.arraycopy(args, 0, call, 1, args.length);
            mCalls.add(call);
        }

        /** Takes the first call of that name, running the main looper while it waits. */
        Object[] await(String name) {
            final long until = System.nanoTime() + 20_000_000_000L;
            while (true) {
                synchronized (this) {
                    for (Object[] call : mCalls) {
                        if (call[0].equals(name)) {
                            mCalls.remove(call);
                            return Arrays.copyOfRange(call, 1, call.length);
                        }
                    }
                }
                if (System.nanoTime() > until) {
                    throw new AssertionError("no " + name + " in " + this);
                }
                idle();
            }
        }

        @Override
        public synchronized String toString() {
            StringBuilder sb = new StringBuilder();
            for (Object[] call : mCalls) sb.append(Arrays.deepToString(call)).append('\n');
            return sb.toString();
        }
    }

    /** Runs the main looper until the condition holds. */
    static void until(java.util.function.BooleanSupplier condition) {
        final long until = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > until) throw new AssertionError("timed out");
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone half: every callback is recorded, and the TV's requests wait for the test. */
    static class Phone extends SbrcClient {
        final Calls calls = new Calls();

        Phone() {
            setDeviceId(kDevice);
            setUserId(kUser, "phone user");
            setScreenSize(720, 1280);
            setVersion((byte) 2, (byte) 4, (byte) 1);
        }

        @Override protected void onAsyncResponse(int transId, int errCode, Object response) {
            calls.add("async", transId, errCode, response);
        }
        @Override protected void onConnect() { calls.add("connect"); }
        @Override protected void onServerAvailable(String product, InetSocketAddress address,
                ServerMetadata metadata) {
            calls.add("available", product, address, metadata);
        }
        @Override protected void onReceiveAppIcon(byte[] png, InetSocketAddress address) {
            calls.add("icon", png, address);
        }
        @Override protected void onDisconnect(DisconnectReason reason) { calls.add("disconnect", reason); }
        @Override protected void onToggleShakeDetector(boolean on) { calls.add("shakeDetector", on); }
        @Override protected void onToggleAccelerometer(boolean on) { calls.add("accelerometer", on); }
        @Override protected void onToggleMotionDetector(boolean on) { calls.add("motionDetector", on); }
        @Override protected void onVibrate() { calls.add("vibrate"); }
        @Override protected void onShareRequest(int id, ShareType type, byte[] data, int width,
                int height) {
            calls.add("share", id, type, data, width, height);
        }
        @Override protected void onAvatarRequest(int id, int width, int height, int radius) {
            calls.add("avatar", id, width, height, radius);
        }
        @Override protected void onPaymentOrderRequest(int id, PaymentOrderRequest request) {
            calls.add("order", id, request);
        }
        @Override protected void onPaymentConfirmRequest(int id, long merchantId, long price,
                int orderId, String orderCode) {
            calls.add("confirm", id, merchantId, price, orderId, orderCode);
        }
        @Override protected void onAppUpdate(int type, String app) { calls.add("appUpdate", type, app); }
        @Override protected void onBlankSystemCommand(int command, int arg) {
            calls.add("blankSystem", command, arg);
        }
        @Override protected void onStartInputText(int id, int inputType, int imeOptions,
                String hint, String text) {
            calls.add("startInput", id, inputType, imeOptions, hint, text);
        }
        @Override protected void onEndInputText(int id) { calls.add("endInput", id); }
        @Override protected void onUserInterfaceModeChange(UserInterfaceMode from,
                UserInterfaceMode to) {
            calls.add("mode", from, to);
        }

        /** Sends a touch of one finger, in the phone's portrait coordinates. */
        void touch(int action, float x, float y) {
            final long now = SystemClock.uptimeMillis();
            final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            touch(event, false);
            event.recycle();
        }

        /** A finger that goes down, moves in steps to the end point, and lifts. */
        void drag(float x0, float y0, float x1, float y1) {
            touch(MotionEvent.ACTION_DOWN, x0, y0);
            for (int i = 1; i <= 4; i++) {
                touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
            }
            touch(MotionEvent.ACTION_UP, x1, y1);
        }
    }

    /** The TV half, started as the system starts it, answering discovery on a free port. */
    static final class Tv {
        final ServiceController<SbrcService> controller;
        final BaseServiceNative binder;

        Tv() {
            System.setProperty("sbrc.discovery.host", "127.0.0.1");
            System.setProperty("sbrc.discovery.port", String.valueOf(freeUdpPort()));
            controller = Robolectric.buildService(SbrcService.class).create();
            binder = (BaseServiceNative) controller.get().onBind(new Intent());
        }

        void stop() {
            controller.destroy();
        }
    }

    static int freeUdpPort() {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Finds the TV by scanning and connects to it; returns the TV's session address. */
    static InetSocketAddress connect(Phone phone) {
        phone.scanServers();
        final InetSocketAddress address = (InetSocketAddress) phone.calls.await("available")[1];
        phone.connect(address);
        phone.calls.await("connect");
        return address;
    }

    /** An ISbrcServiceCallback, as a TV app hands it in, that records every call. */
    static ISbrcServiceCallback callback(final Calls calls, final byte[] screenshot) {
        return (ISbrcServiceCallback) Proxy.newProxyInstance(SbrcLoopback.class.getClassLoader(),
                new Class<?>[] { ISbrcServiceCallback.class }, (proxy, method, args) -> {
                    calls.add(method.getName(), args == null ? new Object[0] : args);
                    return method.getName().equals("screenshot") ? screenshot : null;
                });
    }

    /** Records the key events injected into the system (the TV's input manager). */
    static Calls recordInjectedKeys() throws Exception {
        final Calls keys = new Calls();
        final InputManagerGlobal input = InputManagerGlobal.getInstance();
        final Field field = InputManagerGlobal.class.getDeclaredField("mIm");
        field.setAccessible(true);
        final Object real = field.get(input);
        assertNotNull(real);
        field.set(input, Proxy.newProxyInstance(SbrcLoopback.class.getClassLoader(),
                real.getClass().getInterfaces(), (proxy, method, args) -> {
                    if (method.getName().startsWith("injectInputEvent")
                            && args[0] instanceof KeyEvent
                            && ((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_UP) {
                        keys.add("key", ((KeyEvent) args[0]).getKeyCode());
                        return true;
                    }
                    return method.invoke(real, args);
                }));
        return keys;
    }
}
