/*
 * Looks up an enum constant by exact name and returns null instead of throwing when the name is
 * unknown or null.
 */
package com.obbetia.core.util;

public final class EnumUtils {
    public static <T extends Enum<T>> T parseEnum(Class<T> clz, String name) {
        try {
            return Enum.valueOf(clz, name);
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e) {
        }
        return null;
    }
}
