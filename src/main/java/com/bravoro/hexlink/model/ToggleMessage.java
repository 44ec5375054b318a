/*
 * Holds an enabled flag and a level, and also stores the flag boxed as the holder's value; State
 * gives ON as 1 and OFF as 2, and its values() hands out a copy.
 */
package com.bravoro.hexlink.model;

public class ToggleMessage extends ValueHolder {
    public final boolean enabled;
    public final int level;

    public ToggleMessage(final int level, final boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.level = level;
    }
    
    public static final class State {
        public static final int ON = 1;
        public static final int OFF = 2;
        private static final int[] VALUES = new int[]{ON, OFF};

        // Returns a copy of all state values
        public static int[] values() {
            return VALUES.clone();
        }

        protected State() {
        }
    }
}
