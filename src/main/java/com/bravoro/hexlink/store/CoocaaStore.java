/*
 * Configures a remote store provider with source id 5 and its own categories address. Category and
 * page URLs are built from one apps URI, with page size, page number, the connected client's
 * platform and the category id as query parameters. A category's first load asks for page 1. A
 * detail fetcher is set, so apps with incomplete data can request their full JSON by package name.
 */
package com.bravoro.hexlink.store;

import android.net.Uri;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.http.HttpUtils;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apps from the Coocaa store.
 */
public final class CoocaaStore extends RemoteStoreProvider {
    public static final Uri STORE_URI = Uri.parse("https://api.tvstore.example/coocaa-store/apps");

    public CoocaaStore() {
        super(5, "https://api.tvstore.example/coocaa-store/categories");

        detailFetcher = new MarketApp.JsonLoader() {
            @Override
            public JSONObject loadJson(String packageName) {
                try {
                    Response resp = HttpUtils.executeRequest(STORE_URI + "/" + packageName);
                    return new JSONObject(resp.body().string());
                } catch (IOException e) {
                    Logger.error("market", e);
                } catch (JSONException e) {
                    Logger.error("market", e);
                }
                // After a network or parse failure the fetcher returns an empty JSONObject rather
                // than null.
                return new JSONObject();
            }
        };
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
