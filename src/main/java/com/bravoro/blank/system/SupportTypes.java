package com.bravoro.blank.system;

public interface SupportTypes {
    /**
     * Declaration order matters: BlankSystem picks the best level with compareTo, so NO < BADLY <
     * YES.
     */
    public enum SupportLevel {
        /**
         * The TV doesn't support the feature.
         */
        NO,

        /**
         * Possible to do but with limitations.
         */
        BADLY,

        /**
         * The TV supports the feature.
         */
        YES
    }
}
