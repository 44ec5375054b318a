/*
 * Lists the connection states and converts int codes 0 to 4 to states in declaration order; any
 * other code returns null, so callers must check the result.
 */
package bravoro.sbrc;

@SDKExported
public enum ConnectionState {
    kDisconnected,
    kWaiting,
    kConnected,
    kIdentifying,
    kReconnecting;

    public static ConnectionState valueOf(int sp) {
        switch (sp) {
            case 0:
                return kDisconnected;
            case 1:
                return kWaiting;
            case 2:
                return kConnected;
            case 3:
                return kIdentifying;
            case 4:
                return kReconnecting;
        }
        return null;
    }
}
