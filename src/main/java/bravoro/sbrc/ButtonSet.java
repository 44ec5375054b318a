package bravoro.sbrc;

import android.os.Build;

@Deprecated
public enum ButtonSet {
    kStandard, kTv164;

    /**
     * Only 0x01 gives kTv164; every other byte, including unknown values, gives kStandard.
     */
    public static ButtonSet parse(byte type) {
        switch ((int) type) {
            case 0x01:
                return kTv164;
            default:
                return kStandard;
        }
    }

    public static ButtonSet determineFromBuild() {
        // The trailing space means "Obbetia" must be followed by a space somewhere in MODEL.
        boolean use164 = Build.MODEL.contains("Obbetia ") || Build.BOARD.equals("rtd298x");
        return use164 ? ButtonSet.kTv164 : ButtonSet.kStandard;
    }
}
