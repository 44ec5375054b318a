/*
 * Reasons passed with connect and disconnect events, each with an integer code, and the callback a
 * peer uses to report a lost connection; BlankSystem reconnects only after NETWORK_FAILURE.
 */
package com.bravoro.blank.system;

import java.net.SocketAddress;

public interface PeerListener {
    public enum ConnectReason {
        USER_CONNECT(1),
        NETWORK_RECOVER(4);
        public final int code;
        ConnectReason(int code) {
            this.code = code;
        }
    }
    public enum DisconnectReason {
        PEER_SHUTDOWN(0),
        USER_DISCONNECT(1),
        NETWORK_FAILURE(4);
        public final int code;
        DisconnectReason(int code) {
            this.code = code;
        }
    }

    void onPeerDisconnected(BlankPeer sender, SocketAddress address, DisconnectReason reason);
}
