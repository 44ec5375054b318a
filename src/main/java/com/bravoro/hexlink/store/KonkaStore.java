/*
 * Configures a remote provider with source id 1. Category and page URLs share one apps URI, with
 * page size, page number, the client platform and the category id as query parameters, and a
 * category's first load asks for page 1. No detail fetcher is set here, so apps from this source
 * get none.
 */
package com.bravoro.hexlink.store;

import android.net.Uri;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.market.model.MarketCategory;

/**
 * Apps for Konka TVs.
 */
public final class KonkaStore extends RemoteStoreProvider {
    public static final Uri STORE_URI = Uri.parse("https://api.tvstore.example/konka-store/apps");

    public KonkaStore() {
        super(1, "https://api.tvstore.example/konka-store/categories");
    }

    @Override
    protected String buildCategoryUrl(MarketCategory category) {
        return buildPageUrl(category.id, 1);
    }

    @Override
    protected String buildPageUrl(String categoryId, int page) {
        Uri.Builder builder = STORE_URI.buildUpon()
                .appendQueryParameter("pagesize", String.valueOf(pageSize))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("platform", HexlinkController.getSbrcClient().sbrcSession.platform)
                .appendQueryParameter("category", categoryId);
        return String.valueOf(builder.build());
    }
}
