/*
 * Detects a device on TCP port 6091 by sending a six-byte packet and accepting either of two
 * six-byte replies, and marks that vendor as fully supported. The device name comes from an HTTP
 * request to port 6095, run on the given executor and parsed as JSON. A fixed fallback name is
 * used when that request fails with an IOException. createSystem builds an MiTvRemote that
 * receives the listener and an empty NoopCallback.
 */
package com.bravoro.blank.system.discovery;

import android.util.JsonReader;

import com.google.common.base.Function;
import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.upload.MiTvRemote;
import com.bravoro.blank.system.upload.NoopCallback;
import com.bravoro.blank.system.util.TvVendor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

public final class MiTvProbe extends DeviceProbe {

    private static final byte[] PACKET_A = {2, 0, 0, 2, 0, 0};
    /**
     * This is the second accepted reply; it differs from PACKET_A only in the fourth byte.
     */
    private static final byte[] PACKET_B = {2, 0, 0, 0, 0, 0};

    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // we send a "ping" packet with data 02 00 00 02 00 00
        // and expect 02 00 00 02 00 00 or 02 00 00 00 00 00 as reply
        final Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            // Send and receive buffers are requested at six bytes, the size of one exchange; the
            // OS may round these sizes up.
            socket.setSendBufferSize(PACKET_A.length);
            socket.setReceiveBufferSize(PACKET_A.length);
            // Linger on with a zero timeout makes close reset the connection at once instead of
            // waiting for unsent data.
            socket.setSoLinger(true, 0);
            socket.connect(address, 750);
            socket.setSoTimeout(750);
            socket.getOutputStream().write(PACKET_A);
            final byte[] response = new byte[PACKET_A.length];
            // Exactly six bytes are read; an early end of stream or the 750 ms timeout throws, and
            // the probe reports no match.
            ByteStreams.readFully(socket.getInputStream(), response);
            return (Arrays.equals(response, PACKET_A) || Arrays.equals(response, PACKET_B));
        } finally {
            mode.closeSocket(socket);
        }
    }

    @Override
    protected final int getPort() {
        return 6091;
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.MITV;
    }

    @Override
    public final SupportTypes.SupportLevel getSupport() {
        return SupportTypes.SupportLevel.YES;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(final InetSocketAddress address, ListeningExecutorService executor) {
        // Futures.catching replaces an IOException from the task with the fixed fallback name.
        // That includes the FileNotFoundException thrown when no name is found. Other exceptions,
        // such as an IllegalStateException from JsonReader on an unexpected JSON shape, still fail
        // the future.
        return Futures.catching(executor.submit(new Callable<String>() {
            @Override
            public final String call() throws Exception {
                return fetchDeviceName();
            }

            private String fetchDeviceName() throws IOException {
                final HttpURLConnection conn = (HttpURLConnection) new URL("http", address.getAddress().getHostAddress(), 6095, "/request?action=isAlive").openConnection(); // note: different port
                try {
                    conn.setConnectTimeout(750);
                    conn.setReadTimeout(750);
                    final InputStream stream = conn.getInputStream();
                    final JsonReader reader = new JsonReader(new InputStreamReader(stream));
                    reader.setLenient(true);
                    reader.beginObject();
                    // Scans the top-level object for a "data" object and returns its "devicename"
                    // string, skipping all other keys whole. For
                    // {"status":0,"data":{"devicename":"Living room"}} this returns "Living room".
                    while (reader.hasNext()) {
                        if (!"data".equals(reader.nextName())) {
                            reader.skipValue();
                            continue;
                        }

                        reader.beginObject();
                        while (reader.hasNext()) {
                            if ("devicename".equals(reader.nextName())) {
                                return reader.nextString();
                            }
                            reader.skipValue();
                        }
                        reader.endObject();
                    }
                    reader.endObject();
                    // This is reached when there is no data.devicename; as an IOException subtype,
                    // it leads to the fallback name.
                    throw new FileNotFoundException();
                } finally {
                    conn.disconnect();
                }
            }
        }), IOException.class, new Function<IOException, String>() {
            @Override
            public String apply(IOException input) {
                return "小米盒子";
            }
        }, MoreExecutors.directExecutor());
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new MiTvRemote(listener, new NoopCallback() {
        });
    }
}
