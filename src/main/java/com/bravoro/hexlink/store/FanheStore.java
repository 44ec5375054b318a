/*
 * Configures a remote provider with source id 2. Each category is fetched once, from the base
 * address followed by the category id. Paging is off: loadNextPage always reports no further pages
 * and starts no request.
 */
package com.bravoro.hexlink.store;

import com.bravoro.hexlink.market.model.MarketCategory;

/**
 * Apps for ZTE TVs.
 */
public final class FanheStore extends RemoteStoreProvider {
    public FanheStore() {
        super(2, "https://api.tvstore.example/fanhe-store/");
    }

    @SuppressWarnings({"NullableProblems", "RefusedBequest"})
    @Override
    protected boolean loadNextPage(MarketCategory category) {
        return false;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected String buildPageUrl(String categoryId, int page) {
        return "";
    }

    @Override
    protected String buildCategoryUrl(MarketCategory category) {
        return "https://api.tvstore.example/fanhe-store/" + category.id;
    }
}
