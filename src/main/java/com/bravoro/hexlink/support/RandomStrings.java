/*
 * Builds a 30-character random string from letters, letters and digits, or digits only, chosen by
 * an int constant.
 */
package com.bravoro.hexlink.support;

import java.util.Random;

public final class RandomStrings {
    /**
     * Int codes accepted by randomString; any other value selects no characters.
     */
    public static final class CharsetType {
        public static final int LETTERS = 1;
        public static final int LETTERS_AND_DIGITS = 2;
        public static final int DIGITS = 3;
        
        protected CharsetType() {}
    }

    /**
     * Always 30 characters. An unknown charset leaves no characters, and nextInt(0) throws. Each
     * call uses a generator with its own distinct default seed.
     */
    public static String randomString(int charset) {
        Random random = new Random();
        int length = 30;
        StringBuffer buffer = new StringBuffer();
        String characters = "";

        switch (charset) {
            case CharsetType.LETTERS:
                characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                break;
            case CharsetType.LETTERS_AND_DIGITS:
                characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
                break;
            case CharsetType.DIGITS:
                characters = "1234567890";
                break;
            default:
                break;
        }

        // random character
        int range = characters.length();
        for (int i = 0; i < length; i++) {
            // Each index is uniform in 0 to range-1; for DIGITS range is 10, so index 9 picks '0',
            // the last character of "1234567890".
            buffer.append(characters.charAt(random.nextInt(range)));
        }
        
        return String.valueOf(buffer);
    }
}
