/*
 * Configures the default remote provider, source id 0, whose category list URL carries the device
 * language. Page URLs use the main apps URI with page size, page number, client platform, category
 * id and the current default language. A category's first load asks for page 1.
 */
package com.bravoro.hexlink.store;

import android.net.Uri;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.market.model.MarketCategory;

import java.util.Locale;

public final class RecommendStore extends RemoteStoreProvider {
    public static final Uri STORE_URI = Uri.parse("https://api.tvstore.example/main/apps");

    public RecommendStore() {
        // The language is read once here, while page URLs read it on each build, so a later locale
        // change reaches page requests only.
        super(0, "https://api.tvstore.example/main/categories?_lang=" + Locale.getDefault().getLanguage());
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
                .appendQueryParameter("category", categoryId)
                .appendQueryParameter("_lang", Locale.getDefault().getLanguage());
        return String.valueOf(builder.build());
    }
}
