/*
 * Unchecked exception carrying only a text reason; it adds no fields of its own.
 */
package com.bravoro.blank.system.magicbox.packet;

public final class IdcPacketException extends RuntimeException {
    public IdcPacketException(String reason) {
        super(reason);
    }
}
