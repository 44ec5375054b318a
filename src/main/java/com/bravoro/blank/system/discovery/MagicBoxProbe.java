/*
 * Recognizes the box during discovery by opening a TCP connection to port 13510, writing a fixed
 * request and accepting the host only when a 16-byte reply carries the expected marker bytes at
 * offsets 0–3 and 8–11. DeviceProbe drives it through getPort and probeDevice. Once a host
 * matches, createSystem builds a MagicBoxConnection for the same port, wired to the callback held
 * by the BlankSystem that is passed in as the listener.
 */
package com.bravoro.blank.system.discovery;

import com.google.common.io.ByteStreams;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.BlankSystem;
import com.bravoro.blank.system.PeerListener;
import com.bravoro.blank.system.magicbox.MagicBoxConnection;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public final class MagicBoxProbe extends DeviceProbe {
    private static final byte[] PROBE_REQUEST = {0, 1, (byte) 0xfd, 0x07, (byte) 0xff, (byte) 0xfe, 0x02,
        (byte) 0xec, 0x00, 0x00, 0x27, 0x10, 0x00, 0x00, 0x00, 0x43, 0x00, 0x00, 0x00,
        0x2f, 0x7b, 0x22, 0x63, 0x6c, 0x69, 0x65, 0x6e, 0x74, 0x5f, 0x74, 0x79, 0x70, 0x65, 0x22, 0x3a, 0x22,
        0x61, 0x6e, 0x64, 0x72, 0x6f, 0x69, 0x64, 0x22, 0x2c, 0x22, 0x6e, 0x61, 0x6d, 0x65, 0x22, 0x3a,
        0x22, 0x61, 0x6c, 0x69, 0x2d, 0x74, 0x76, 0x68, 0x65, 0x6c, 0x70, 0x65, 0x72, 0x22, 0x7d};

    /**
     * Only these 8 of the 16 reply bytes are compared; bytes 4–7 and 12–15 may hold anything.
     */
    private static final byte[] REPLY_HEAD = {0, 1, (byte) 0xfd, 0x07};
    private static final byte[] REPLY_TAIL = {0, 0, 0x27, 0x74};

    @Override protected int getPort() {
        return 13510;
    }

    @Override public TvVendor getType() {
        return TvVendor.MAGICBOX;
    }

    @Override protected boolean probeDevice(InetSocketAddress address, ProbeMode mode) throws IOException {
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            // The 750 ms read timeout bounds readFully as well as the connect, so a silent host
            // ends the probe with a SocketTimeoutException instead of stalling the scan.
            socket.setSoTimeout(750);
            socket.connect(address, 750);
            socket.getOutputStream().write(PROBE_REQUEST);
            byte[] reply = new byte[16];

            // readFully throws EOFException if the peer closes before 16 bytes arrive, so a short
            // reply propagates as an IOException rather than being compared.
            ByteStreams.readFully(socket.getInputStream(), reply);
            return Arrays.equals(REPLY_HEAD, Arrays.copyOfRange(reply, 0, REPLY_HEAD.length)) &&
                    Arrays.equals(REPLY_TAIL, Arrays.copyOfRange(reply, 8, 8 + REPLY_TAIL.length));
        } finally {
            // The socket is handed to mode.closeSocket on every path, including timeouts,
            // mismatches and exceptions.
            mode.closeSocket(socket);
        }
    }

    /**
     * systemInfo is not used; a listener that is not a BlankSystem fails with ClassCastException.
     */
    @Override public BlankPeer createSystem(Object systemInfo, PeerListener listener) {
        // Every caller hands in its BlankSystem as the listener.
        return new MagicBoxConnection(((BlankSystem) listener).magicBoxCallback);
    }
}
