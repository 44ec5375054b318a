/*
 * Tracks paging from four X-Pagination response headers. Until a response is applied, the current
 * page and the page count are both 1, so hasNextPage is false.
 */
package com.bravoro.hexlink.market.model;

import okhttp3.Response;

import com.bravoro.hexlink.log.Logger;

public final class PaginationState implements Pagination {
    private int totalCount = 1;
    private int pageCount = 1;
    private int currentPage = 1;
    private int perPage = 1;


    public PaginationState() {
    }

    public final void updateFromResponse(Response resp) {
        if (resp == null) {
            Logger.error("updateState response == null");
            return;
        }
        try {
            // A missing or non-numeric header makes Integer.parseInt throw NumberFormatException,
            // which is ignored. Fields set before that header keep their new values, and the ones
            // after it keep their old values.
            this.totalCount = Integer.parseInt(resp.header("X-Pagination-Total-Count"));
            this.pageCount = Integer.parseInt(resp.header("X-Pagination-Page-Count"));
            this.currentPage = Integer.parseInt(resp.header("X-Pagination-Current-Page"));
            this.perPage = Integer.parseInt(resp.header("X-Pagination-Per-Page"));
        } catch (NumberFormatException ignore) {
        }
    }

    @Override
    public final boolean hasNextPage() {
        // Example: headers giving page 2 of 3 make this true, and getNextPage then returns 3.
        return this.currentPage < this.pageCount;
    }

    @Override
    public final int getNextPage() {
        return currentPage + 1;
    }
}
