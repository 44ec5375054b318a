/*
 * Detects a device on TCP port 5555 by sending a fixed byte packet and checking the start of the
 * reply. It then reports the ADB vendor and builds an AdbRemote for that device. DeviceProbe.probe
 * calls probeDevice and turns any IOException into a miss.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.io.ByteStreams;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.adb.AdbRemote;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public final class AdbProbe extends DeviceProbe {

    private static final byte[] CONNECT_PACKET = {
            'C', 'N', 'X', 'N', 0, 0, 0, 0x01, 0, 0x10, 0, 0, 0x07, 0, 0, 0, 0x32, 0x02, 0, 0, (byte) 0xbc, (byte) 0xb1, (byte) 0xa7, (byte) 0xb1, 0x68, 0x6f, 0x73, 0x74, 0x3a, 0x3a, 0x00
    };

    /**
     * Only the first 12 of the 24 response bytes are compared with this prefix; the other 12 are
     * read but never checked.
     */
    private static final byte[] EXPECTED_PREFIX = {
            'C', 'N', 'X', 'N', 0, 0, 0, 0x01, 0, 0x10, 0, 0
    };

    @Override
    protected final boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        final Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.connect(address, 750);
            socket.setSoTimeout(750);
            // send it
            socket.getOutputStream().write(CONNECT_PACKET);
            // read it back
            final byte[] response = new byte[24];
            // readFully blocks until all 24 bytes arrive. A reply that ends sooner throws
            // EOFException, and a silent peer hits the 750 ms read timeout; probe reports both as
            // no match.
            ByteStreams.readFully(socket.getInputStream(), response);
            return Arrays.equals(EXPECTED_PREFIX, Arrays.copyOfRange(response, 0, EXPECTED_PREFIX.length));
        } finally {
            mode.closeSocket(socket);
        }
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.ADB;
    }

    @Override
    protected final int getPort() {
        return 5555;
    }

    @Override
    public final BlankPeer createSystem(Object mediaRouteDevice, PeerListener listener) {
        // The route device and the listener are not used.
        return new AdbRemote();
    }
}
