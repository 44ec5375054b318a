/*
 * What each peer offers: vendor type, connect to address and port, status, close, remote address.
 */
package com.bravoro.blank.system;

import com.bravoro.blank.system.util.TvVendor;

import java.net.InetAddress;
import java.net.SocketAddress;

public interface PeerConnection {

    TvVendor getType();

    boolean connect(InetAddress addr, int port);

    boolean isConnected();

    void close();

    SocketAddress getRemoteAddress();
}
