/*
 * Null-safe check that a string has at least one character.
 */
package com.bravoro.blank.system.magicbox;

public final class StringUtils {
    public static boolean isNonEmpty(String s) {
        return (s != null) && (s.length() > 0);
    }
}
