package com.bravoro.hexlink.market;

public class MarketSection {
    public final int sectionId;

    public MarketSection(int sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * 部份类型
     */
    public final static class SectionType {
        /**
         * 默认
         */
        public static final int DEFAULT = 1;
        private static final int[] ALL = new int[]{DEFAULT};

        /**
         * values() hands out a copy, so callers cannot alter the ALL array.
         */
        public static int[] values() {
            return ALL.clone();
        }

        protected SectionType() {
        }
    }
}
