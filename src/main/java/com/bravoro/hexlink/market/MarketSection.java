/*
 * Holds a section type from SectionType, which has the single value DEFAULT.
 */
package com.bravoro.hexlink.market;

public class MarketSection {
    public final SectionType sectionId;

    public MarketSection(SectionType sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * 部份类型
     */
    public enum SectionType {
        /**
         * 默认
         */
        DEFAULT
    }
}
