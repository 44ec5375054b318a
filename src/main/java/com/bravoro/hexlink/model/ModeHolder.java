package com.bravoro.hexlink.model;

/**
 * A value tagged with a fixed kind and the reply key of the TV request it belongs to.
 */
public class ModeHolder extends ValueHolder {
    public final int kind;
    public int replyKey;
    
    /**
     * replyKey is 0 with this constructor.
     */
    public ModeHolder(final Object value, int kind) {
        super(value);
        this.kind = kind;
    }
    
    public ModeHolder(final int kind,
                      final int replyKey,
                      final AppInfoRecord value) {
        super(value);
        this.kind = kind;
        this.replyKey = replyKey;
    }

    /**
     * Mode constants run from 1 to 3, and values() returns them in that order.
     */
    public static final class Mode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] VALUES = new int[]{FIRST, SECOND, THIRD};

        // Returns a copy of all mode values
        public static int[] values() {
            return VALUES.clone();
        }

        protected Mode() {
        }
    }
}
