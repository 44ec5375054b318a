package bravoro.sbrc.events;

import bravoro.sbrc.SDKExported;

/**
 * 屏幕边缘；数值即其在消息中的编码
 */
@SDKExported
public enum Edge {
    kLeft,
    kRight,
    kTop,
    kBottom;

    /**
     * Values 0 to 3 follow declaration order; anything else gives null.
     */
    public static Edge valueOf(int value) {
        final Edge[] edges = values();
        return value >= 0 && value < edges.length ? edges[value] : null;
    }
}
