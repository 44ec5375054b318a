package com.bravoro.hexlink;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.KeyEvent;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.device.TvDevice;

import bravoro.sbrc.client.Button;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.InternalClientFactory;
import bravoro.sbrc.miniservices.ProxyInternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClientFactory;
import bravoro.sbrc.miniservices.SbrcService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper for the older screens: the TV half of SBRC in this JVM, found and connected by the
 * app's own controller, and the keys that the TV injects.
 */
public final class OldTvs {
    private OldTvs() {
    }

    /**
     * Starts the TV half, answering discovery on loopback at a free port, once the app's start-up
     * auto-connect is past.
     */
    public static ServiceController<SbrcService> startSbrcTv() throws Exception {
        TvRig.awaitAutoConnect();
        System.setProperty("sbrc.discovery.host", "127.0.0.1");
        try (DatagramSocket socket = new DatagramSocket(0)) {
            System.setProperty("sbrc.discovery.port", String.valueOf(socket.getLocalPort()));
        }
        ServiceController<SbrcService> tv = Robolectric.buildService(SbrcService.class).create();
        tv.get().onBind(new Intent());
        return tv;
    }

    /** Scans as the app does, connects the TV it finds and waits for the SBRC link. */
    public static TvDevice connectSbrc() {
        HexlinkController.scanServers();
        until(() -> found() != null);
        TvDevice device = found();
        HexlinkController.getInstance().connectDevice(device);
        until(() -> HexlinkController.getSbrcClient().sbrcSession.isConnected());
        return device;
    }

    private static TvDevice found() {
        for (TvDevice device : HexlinkController.getDeviceFinder().getDevices()) {
            if (device.connected) {
                return device;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds. */
    public static void until(BooleanSupplier condition) {
        final long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records the key codes that the TV half injects (on key up). */
    public static List<Integer> recordInjectedKeys() throws Exception {
        final List<Integer> keys = new ArrayList<Integer>();
        final InputManagerGlobal input = InputManagerGlobal.getInstance();
        final Field field = InputManagerGlobal.class.getDeclaredField("mIm");
        field.setAccessible(true);
        final Object real = field.get(input);
        assertNotNull(real);
        field.set(input, Proxy.newProxyInstance(OldTvs.class.getClassLoader(),
                real.getClass().getInterfaces(), (proxy, method, args) -> {
                    if (method.getName().startsWith("injectInputEvent")
                            && args[0] instanceof KeyEvent
                            && ((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_UP) {
                        synchronized (keys) {
                            keys.add(((KeyEvent) args[0]).getKeyCode());
                        }
                        return true;
                    }
                    return method.invoke(real, args);
                }));
        return keys;
    }

    /** Records every button the TV half's client is handed; call before the phone connects. */
    public static List<Button> recordButtons(ServiceController<SbrcService> tv) {
        final List<Button> buttons = new ArrayList<Button>();
        BaseServiceNative binder = (BaseServiceNative) tv.get().onBind(new Intent());
        InternalClientFactory original = binder.getInternalClientFactory();
        original.delegate(new ProxyInternalClientFactory(original) {
            @Override
            protected ProxyInternalClient wrap(InternalClient client) {
                return new ProxyInternalClient(client) {
                    @Override
                    protected void performButtonPress(Button button) {
                        synchronized (buttons) {
                            buttons.add(button);
                        }
                        super.performButtonPress(button);
                    }
                };
            }
        });
        return buttons;
    }
}
