package com.bravoro.hexlink.blanksystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.home.ControlMode;
import com.bravoro.hexlink.plugin.PluginManager;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.SbrcService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.api.ApiServer;

/**
 * Test helper: the TVs the app drives in a test. The SBRC TV is the TV half's SbrcService, started
 * in this JVM and reached through the native stand-in over loopback; the blank-system TVs are the
 * stand-in TVs (com.bravoro.blank.standin.StandInTv) on their loopback addresses. The settings
 * point every scan of the app at this machine.
 */
public final class TvRig {
    private TvRig() {
    }

    /**
     * Loopback addresses for the blank-system stand-in TVs, apart from the ones other tests use, and
     * the subnet that holds them (its hosts are .1 and .2).
     */
    public static final String MAGICBOX_HOST = "127.0.61.1";
    public static final String MITV_HOST = "127.0.61.2";
    public static final String SUBNET = "127.0.61.0/30";

    /** The stand-in for the app's HTTP servers, once thisMachine has started it. */
    public static ApiServer api;

    /**
     * Port 39621, bound and never listened on, once thisMachine has run. The blank-system scan
     * takes any answer there for an iQIYI box, and it is the one probe port in the range free
     * ports come from, so no server a test starts on a free port (the SBRC TV's session, the
     * stand-in server) may get it; a connect to it is refused.
     */
    private static Socket iqiyiPort;

    private static final String[] SETTINGS = {"http.proxyHost", "http.proxyPort", "sbrc.discovery.host", "sbrc.discovery.port",
        "blanksystem.scan.subnet", "obbetia.multicast.address", "obbetia.broadcast.address",
        "obbetia.groupowner.address", "obbetia.subnet.broadcast.address"};
    private static final Map<String, String> before = new HashMap<String, String>();

    /**
     * For a test class: points the app's scans and its HTTP hosts at this machine (the
     * blank-system subnet scan covers SUBNET only), and puts the settings back afterwards.
     */
    public static ExternalResource thisMachine() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                if (iqiyiPort == null) {
                    iqiyiPort = new Socket();
                    // binds even while an earlier test's connections to the port wait out TIME_WAIT
                    iqiyiPort.setReuseAddress(true);
                    iqiyiPort.bind(new InetSocketAddress(39621));
                }
                if (api == null) {
                    api = new ApiServer();
                }
                for (String key : SETTINGS) before.put(key, System.getProperty(key));
                api.proxyThisMachine();
                System.setProperty("sbrc.discovery.host", "127.0.0.1");
                System.setProperty("blanksystem.scan.subnet", SUBNET);
                System.setProperty("obbetia.multicast.address", "127.0.0.99");
                System.setProperty("obbetia.broadcast.address", "127.0.0.99");
                System.setProperty("obbetia.groupowner.address", "127.0.0.99");
                System.setProperty("obbetia.subnet.broadcast.address", "127.0.0.99");
            }

            @Override
            protected void after() {
                for (String key : SETTINGS) {
                    if (before.get(key) == null) System.clearProperty(key);
                    else System.setProperty(key, before.get(key));
                }
            }
        };
    }

    /** Sends one touch event to the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts the phone on Wi-Fi, or takes it off. */
    public static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) HexlinkApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Starts a test as the app would be found a few seconds after its start: on Wi-Fi, with its
     * start-up auto-connect done (it runs 4 s after the start), and reset by resetController.
     */
    public static void start() {
        setWifi(true);
        awaitAutoConnect();
        resetController();
        try {
            // screens that earlier tests left open still hear the app's events: they are let go
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                if (subscriber instanceof Activity || subscriber instanceof Fragment) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
            // a snackbar left showing by an earlier test's screen would hold back every later one
            Class<?> manager = Class.forName("android.support.design.widget.SnackbarManager");
            Method getInstance = manager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            for (String record : new String[] {"currentSnackbar", "nextSnackbar"}) {
                Field field = manager.getDeclaredField(record);
                field.setAccessible(true);
                field.set(getInstance.invoke(null), null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the app's start-up auto-connect (4 s after the start), which would otherwise
     * reconnect the only TV found in the middle of a test.
     */
    public static void awaitAutoConnect() {
        until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hexlink")) {
                if (item.msg.startsWith("auto connect ?")) return true;
            }
            return false;
        });
    }

    /**
     * Leaves the controller as a fresh start would: no TV chosen, no SBRC session, no blank-system
     * peer, only the "find more" entry in the device list.
     */
    public static void resetController() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        // what the closed screens leave behind (their snackbars leaving the manager) runs now
        idle();
        HexlinkController controller = HexlinkController.getInstance();
        controller.disconnectDevice();
        HexlinkController.getSbrcClient().sbrcSession.disconnect();
        // lets go of the blank-system peers: an address where no TV answers
        try {
            HexlinkController.getBlankSystem().blankSystem.restart(InetAddress.getByName("127.0.0.99"));
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        HexlinkController.getDeviceFinder().refresh();
        HexlinkController.getSbrcClient().sbrcSession.pendingUpdates.clear();
        PluginManager.clearSession();
        controller.preferences.edit().remove("PREF_LAST_CONNECT_IP").commit();
        controller.setControlMode(ControlMode.TOUCH_WITH_BUTTON);
    }

    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Opens a screen as the user would, until resetController closes it. */
    public static <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void until(BooleanSupplier condition) {
        until(condition, 20);
    }

    private static void until(BooleanSupplier condition, int seconds) {
        final long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out; devices: " + HexlinkController.getDeviceFinder().getDevices()
                        + ", connected: " + HexlinkController.getInstance().getConnectedDevice());
            }
            idle();
        }
    }

    /** Runs the main looper for 10 ms of its clock, and lets 10 ms of real time pass. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The device in the app's list at that address, or null. */
    public static TvDevice device(InetAddress address) {
        return HexlinkController.getDeviceFinder().findDevice(new InetSocketAddress(address, 0));
    }

    /**
     * Connects the app to the TV at that address as a tap on the device strip does, once a scan has
     * found it: over SBRC when sbrc, over the blank system when blankSystem (and else with no
     * blank-system peer left from an earlier test), or both.
     */
    public static TvDevice connect(final InetAddress address, final boolean sbrc, final boolean blankSystem) {
        // scans as the user does ("find more"), again while the TV is missing: a rescan also probes
        // the addresses already found for the blank-system brands
        for (int scan = 0; ; scan++) {
            HexlinkController.scanServers();
            try {
                until(() -> device(address) != null && (!sbrc || device(address).connected)
                        && (!blankSystem || device(address).blankSystem), 5);
                break;
            } catch (AssertionError e) {
                if (scan == 3) throw e;
            }
        }
        final HexlinkController controller = HexlinkController.getInstance();
        connectDevice(device(address), () -> controller.getConnectionState() == TvConnectionState.CONNECTED
                && (!sbrc || HexlinkController.getSbrcClient().sbrcSession.isConnected())
                && (blankSystem != HexlinkController.getBlankSystem().getDevices().isEmpty()));
        return controller.getConnectedDevice();
    }

    /**
     * Connects the device as the user does, and again, as the user taps again, when a TV slowed by
     * a busy machine answers the connect's probe too late.
     */
    public static void connectDevice(TvDevice device, BooleanSupplier connected) {
        for (int attempt = 0; ; attempt++) {
            HexlinkController.getInstance().connectDevice(device);
            try {
                until(connected, 10);
                return;
            } catch (AssertionError e) {
                if (attempt == 2) throw e;
            }
        }
    }

    /** Records calls as their name followed by their arguments. */
    public static final class Calls {
        private final List<Object[]> calls = new ArrayList<Object[]>();

        @Override
        public synchronized String toString() {
            StringBuilder sb = new StringBuilder();
            for (Object[] call : calls) sb.append(Arrays.deepToString(call)).append(' ');
            return sb.toString();
        }

        public synchronized void add(String name, Object... args) {
            Object[] call = new Object[args.length + 1];
            call[0] = name;
            System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
        }

        /** Takes the first call of that name, running the main looper while it waits. */
        public Object[] await(String name) {
            final Object[][] found = new Object[1][];
            until(() -> {
                synchronized (this) {
                    for (Object[] call : calls) {
                        if (call[0].equals(name)) {
                            calls.remove(call);
                            found[0] = Arrays.copyOfRange(call, 1, call.length);
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
    }

    /** The SBRC TV: the TV half's service, answering discovery on a free port of this machine. */
    public static final class SbrcTv {
        public final ServiceController<SbrcService> controller;
        public final BaseServiceNative binder;
        /** What the TV's app was asked to do (the callback a TV app hands in). */
        public final Calls tvApp = new Calls();
        /** The callback that records into tvApp. */
        public final ISbrcServiceCallback callback;

        public SbrcTv(final byte[] screenshot) throws Exception {
            try (DatagramSocket socket = new DatagramSocket(0)) {
                System.setProperty("sbrc.discovery.port", String.valueOf(socket.getLocalPort()));
            }
            controller = Robolectric.buildService(SbrcService.class).create();
            binder = (BaseServiceNative) controller.get().onBind(new Intent());
            callback = (ISbrcServiceCallback) Proxy.newProxyInstance(TvRig.class.getClassLoader(),
                    new Class<?>[] {ISbrcServiceCallback.class}, (proxy, method, args) -> {
                        tvApp.add(method.getName(), args == null ? new Object[0] : args);
                        return method.getName().equals("screenshot") ? screenshot : null;
                    });
            binder.setCallback(callback);
        }

        public void stop() {
            controller.destroy();
        }

        /** Records the keys the TV injects into its system. */
        public Calls recordKeys() throws Exception {
            final Calls keys = new Calls();
            final InputManagerGlobal input = InputManagerGlobal.getInstance();
            final Field field = InputManagerGlobal.class.getDeclaredField("mIm");
            field.setAccessible(true);
            final Object real = field.get(input);
            field.set(input, Proxy.newProxyInstance(TvRig.class.getClassLoader(),
                    real.getClass().getInterfaces(), (proxy, method, args) -> {
                        if (method.getName().startsWith("injectInputEvent") && args[0] instanceof KeyEvent) {
                            if (((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_UP) {
                                keys.add("key", ((KeyEvent) args[0]).getKeyCode());
                            }
                            return true;
                        }
                        return method.invoke(real, args);
                    }));
            return keys;
        }
    }
}
