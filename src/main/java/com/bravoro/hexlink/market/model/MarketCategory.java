/*
 * One store list. It collects apps by package name, keeps the first three as PreviewItem entries,
 * and registers each new app in MarketAppRegistry. refresh posts refreshTask to the network queue;
 * the task calls fetchPage, feeds the response to the pagination state and posts an UPDATED
 * ProviderEvent with the category id. Subclasses supply fetchPage and hasMore, whose base versions
 * return null and false.
 */
package com.bravoro.hexlink.market.model;

import okhttp3.Response;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.home.preview.PreviewItem;
import com.bravoro.hexlink.store.StoreProvider;

/**
 * 应用商店列表
 */
public class MarketCategory {

    protected final PaginationState pagination = new PaginationState();
    public String title = "";
    public final ArrayList<PreviewEntry> items = new ArrayList<PreviewEntry>();
    public String id = "";

    public final ArrayList<String> packageIds = new ArrayList<String>();
    /**
     * id is read when the task runs, so the event carries the id current at refresh time. A null
     * page leaves pagination unchanged after a logged error.
     */
    protected Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Response resp = fetchPage();
            pagination.updateFromResponse(resp);
            EventBus.getDefault().post(new StoreProvider.ProviderEvent(StoreProvider.ProviderEvent.State.UPDATED, id));
        }
    };

    public boolean hasMore() {
        return false;
    }

    public final PaginationState getPagination() {
        return pagination;
    }

    public Response fetchPage() {
        return null;
    }

    public MarketCategory(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "MarketCategory:" + title + " id=" + id + ", size=" + packageIds.size();
    }

    /**
     * Apps whose package is already listed are ignored. Example: adding A, B, C and D gives three
     * preview items, posts PREVIEW_READY once when C is added, and puts D only in packageIds and
     * the registry.
     */
    public final void addApp(MarketApp app) {
        boolean found = false;
        for (String id : packageIds) {
            if (id.equals(app.packageName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            if (items.size() < 3) {
                PreviewItem entry = new PreviewItem(app.displayName, app.iconUrl, app.downloadUrl);
                entry.subtitle = app.packageName;
                items.add(entry);
                if (items.size() == 3) {
                    EventBus.getDefault().post(new StoreProvider.ProviderEvent(StoreProvider.ProviderEvent.State.PREVIEW_READY, id));
                }
            }
            packageIds.add(app.packageName);
            MarketAppRegistry.put(app);
        }
    }

    public final void refresh() {
        HexlinkController.postNetwork(refreshTask);
    }
}
