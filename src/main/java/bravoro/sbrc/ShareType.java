package bravoro.sbrc;

/**
 * 分享数据的类型
 */
@SDKExported
public enum ShareType {
    kText(0),
    kImage(1),
    kHtmlImage(2);

    public final int value;

    ShareType(int value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static ShareType valueOf(int value) {
        for (ShareType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
