/*
 * Base for grouped app data sources. startSync posts syncRunnable to the controller's network
 * queue. The runnable requests baseUrl and passes the body text to the subclass's parse, which
 * fills categoryGroups. Readers get the first group or the live list itself. ProviderEvent carries
 * a state and a message for listeners.
 */
package com.bravoro.hexlink.store;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;
import com.bravoro.hexlink.http.HttpUtils;

import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetch or generate the grouped data.
 */
public abstract class StoreProvider {
    final int sourceId;

    protected final ArrayList<MarketCategoryGroup> categoryGroups = new ArrayList<>();

    protected String baseUrl = "";

    protected final ArrayList<MarketCategory> entries = new ArrayList<>();

    protected Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Response resp = HttpUtils.executeRequest(baseUrl);
                String categoryJson = resp.body().string();
                parse(categoryJson);
            } catch (IOException e) {
                Logger.error("provider", "syncRunnable error on " + baseUrl, e);
            }
        }
    };

    public StoreProvider(int sourceId) {
        this.sourceId = sourceId;
    }

    public abstract void parse(String json);

    public final MarketCategoryGroup getFirstGroup() {
        // Returns null until a parse has added at least one group.
        return categoryGroups.size() > 0 ? categoryGroups.get(0) : null;
    }

    public final ArrayList<MarketCategoryGroup> getCategoryGroups() {
        // Returns the list itself, so callers see the changes made by later parses.
        return categoryGroups;
    }

    /**
     * Start the network part of the process.
     */
    public final void startSync() {
        HexlinkController.postNetwork(syncRunnable);
    }

    public static class ProviderEvent {
        public final State state;

        public final String message;

        public ProviderEvent(State state, String message) {
            this.state = state;
            this.message = message;
        }

        public enum State {
            SUCCESS,

            FAILURE,

            UPDATED,

            PREVIEW_READY
        }
    }
}
