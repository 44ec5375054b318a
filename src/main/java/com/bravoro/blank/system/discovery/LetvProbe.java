/*
 * Detects a device over UDP port 9900: it sends a small JSON request and counts the host as a LETV
 * device only if the reply equals a fixed JSON message. It also supplies a fixed device name and a
 * LetvController, which sends its key commands to the same port.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.base.Charsets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.letv.LetvController;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

public final class LetvProbe extends DeviceProbe {

    private static final byte[] VERIFY_REQUEST = "{\"VERIFY_IP\":\"?\"}".getBytes(Charsets.UTF_8);
    /**
     * A reply equal to this counts as a match, even though its text says failed.
     */
    private static final byte[] FAILED_REPLY = "{\"RESULT\":\"failed\"}".getBytes(Charsets.UTF_8);

    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        // using UDP, where we send {"VERIFY_IP":"?"} and compare the reply with {"RESULT":"failed"}
        final DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(1000);
            socket.connect(address);
            socket.send(new DatagramPacket(VERIFY_REQUEST, VERIFY_REQUEST.length));
            // The buffer is exactly the expected length. A longer datagram is cut down to it, and
            // a shorter one leaves trailing zero bytes, which make the comparison fail.
            final byte[] buffer = new byte[FAILED_REPLY.length];
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // If no reply arrives within the 1000 ms timeout, a SocketTimeoutException is thrown,
            // and probe turns it into false.
            socket.receive(packet);
            return Arrays.equals(packet.getData(), FAILED_REPLY);
        } finally {
            socket.close();
        }
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.LETV;
    }

    @Override
    protected final int getPort() {
        return 9900;
    }

    @Override
    public final ListenableFuture<String> getDeviceName(InetSocketAddress address, ListeningExecutorService executor) {
        return Futures.immediateFuture("乐视盒子");
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        return new LetvController();
    }
}
