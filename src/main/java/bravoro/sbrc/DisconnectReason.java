/*
 * Lists the reasons a connection ended and maps int codes 0 to 6 to reasons in declaration order,
 * so each code matches its constant's ordinal.
 */
package bravoro.sbrc;

@SDKExported
public enum DisconnectReason {
    kPeerDisconnect,
    kLocalDisconnect,
    @Deprecated
    kLocalReconnect,
    kChangeClientFactory,
    kPeerTimeout,
    kPeerSuspend,
    kLocalSuspend;

    public static DisconnectReason valueOf(int sp) {
        switch (sp) {
            case 0:
                return kPeerDisconnect;
            case 1:
                return kLocalDisconnect;
            case 2:
                return kLocalReconnect;
            case 3:
                return kChangeClientFactory;
            case 4:
                return kPeerTimeout;
            case 5:
                return kPeerSuspend;
            case 6:
                return kLocalSuspend;
        }
        // Codes outside 0 to 6 return null instead of throwing.
        return null;
    }
}
