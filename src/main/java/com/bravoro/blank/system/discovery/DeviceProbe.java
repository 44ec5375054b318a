/*
 * Defines the contract each vendor probe fills in: a vendor, a port, a probeDevice check that
 * tells whether a host answers like that vendor, and a factory for the matching peer. Callers go
 * through probe, which returns false on any IOException, so subclasses let network errors escape.
 * httpProbe and socketProbe are reusable checks with 750 ms limits. ProbeResult pairs a matching
 * probe with its address, and ProbeMode decides how a probe's socket is released.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.base.Objects;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public abstract class DeviceProbe {
    public abstract TvVendor getType();

    protected abstract int getPort();

    /**
     * The default is NO; MiTvProbe overrides it to YES.
     */
    public SupportTypes.SupportLevel getSupport() {
        return SupportTypes.SupportLevel.NO;
    }

    /**
     * A device matches only on HTTP 200. Both the connect step and reading are limited to 750 ms.
     */
    protected static boolean httpProbe(String method, InetSocketAddress address, String path) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL("http", address.getAddress().getHostAddress(), address.getPort(), path).openConnection();
        try {
            conn.setConnectTimeout(750);
            conn.setReadTimeout(750);
            conn.setRequestMethod(method);
            // Any status other than 200 makes result false. The body stream is still closed below,
            // and the IOException that getInputStream throws for error statuses is ignored.
            boolean result = (conn.getResponseCode() == 200);
            try {
                conn.getInputStream().close();
            } catch (final IOException ignored) {
            }
            return result;
        } finally {
            conn.disconnect();
        }
    }

    protected static boolean socketProbe(InetSocketAddress address, ProbeMode mode) throws IOException {
        final Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            // Success means only that the TCP connect finished within 750 ms; a refusal or a
            // timeout throws, and probe turns that into false.
            socket.connect(address, 750);
            return true;
        } finally {
            mode.closeSocket(socket);
        }
    }

    /**
     * Only IOException is caught, so a runtime exception from probeDevice still reaches the
     * caller.
     */
    public final boolean probe(InetSocketAddress address, ProbeMode mode) {
        try {
            return probeDevice(address, mode);
        } catch (final IOException ignored) {
            return false;
        }
    }

    protected abstract boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException;

    /**
     * Returns a fixed name that is already complete and does not use the executor or the address.
     */
    public ListenableFuture<String> getDeviceName(final InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("智能电视");
    }

    public abstract BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener);

    public static final class ProbeResult {
        public final DeviceProbe probe;
        public final Object data;
        public final InetSocketAddress address;

        public ProbeResult(DeviceProbe probe, InetSocketAddress address, Object data) {
            this.probe = probe;
            this.address = address;
            this.data = data;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ProbeResult that = (ProbeResult) o;
            // Any of the three fields may be null, and Objects.equal treats two nulls as equal.
            // Results from discoverAll always carry null data, so they compare by probe and
            // address.
            return (Objects.equal(probe, that.probe) && Objects.equal(address, that.address) && Objects.equal(data, that.data));
        }

        @Override
        public final int hashCode() {
            return Objects.hashCode(probe, address, data);
        }
    }

    public enum ProbeMode {
        DISCOVERY, CONNECT;

        /**
         * Closes the socket quietly in both modes; CONNECT mode also requests a garbage collection
         * afterwards.
         */
        public final void closeSocket(Socket socket) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (this == CONNECT) {
                System.gc();
            }
        }
    }
}
