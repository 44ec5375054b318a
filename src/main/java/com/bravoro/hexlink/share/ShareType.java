package com.bravoro.hexlink.share;

/**
 * Share kinds, each tied to the integer code used in the share JSON.
 */
public enum ShareType {
    TypeUnknown(-1),             /* unknown */
    TypeUrl(0),
    TypeImage(1),
    TypeText(2);

    private final int code;

    private ShareType(final int code) {
        this.code = code;
    }

    /**
     * Maps by switch, not by the stored code, so -1, 3 or any other value gives TypeUnknown.
     */
    public static ShareType fromCode(final int code) {
        switch (code) {
            case 0:
                return TypeUrl;
            case 1:
                return TypeImage;
            case 2:
                return TypeText;
            default:
                return TypeUnknown;
        }
    }
}
