/*
 * Tells whether another page exists and which page number comes next.
 */
package com.bravoro.hexlink.market.model;

public interface Pagination {
    boolean hasNextPage();

    public int getNextPage();
}
