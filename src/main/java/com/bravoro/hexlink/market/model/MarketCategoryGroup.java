/*
 * Named container for a list of MarketCategory objects; toString reports the title and the number
 * of categories.
 */
package com.bravoro.hexlink.market.model;

import java.util.ArrayList;

public final class MarketCategoryGroup {
    public String title = "";
    public ArrayList<MarketCategory> categories = new ArrayList<MarketCategory>();

    public MarketCategoryGroup(String title) {
        this.title = title;
    }

    @Override
    public final String toString() {
        return "MarketCategoryGroup:" + title + " size=" + categories.size();
    }
}
