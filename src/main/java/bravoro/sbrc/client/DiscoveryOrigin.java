package bravoro.sbrc.client;

public enum DiscoveryOrigin {
    /**
     * Could come from many sources
     */
    kUnknown,
    /**
     * Manually specified by user
     */
    kUserInput,
    /**
     * Extracted from QR/bar code scan
     */
    kQRCode,
    kBlankSystem,
    kPing,
    kScan,
    /**
     * Received in Bonjour broadcast.
     */
    kBonjour,
    /**
     * Received in SSDP broadcast.
     */
    kSSDP;
    
    /**
     * Codes 1 to 7 follow declaration order, so each constant's ordinal equals its wire code. Keep
     * the order. Zero and every other byte give kUnknown.
     */
    public static DiscoveryOrigin parse(byte value) {
        switch (value) {
        case 1: return kUserInput;
        case 2: return kQRCode;
        case 3: return kBlankSystem;
        case 4: return kPing;
        case 5: return kScan;
        case 6: return kBonjour;
        case 7: return kSSDP;
        default: return kUnknown;
        }
    }
}
