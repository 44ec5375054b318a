/*
 * Base for stores that fetch their data over HTTP. The inherited sync downloads the category
 * groups JSON, and parse rebuilds categoryGroups from it. Each category gets anonymous fetchPage
 * and hasMore implementations. parse then posts a success event and refreshes every category.
 * fetchPage loads the first page through buildCategoryUrl and replaces the category's apps, while
 * hasMore queues the next page through buildPageUrl and appends its apps. Subclasses supply both
 * URL builders and may set detailFetcher.
 */
package com.bravoro.hexlink.store;

import okhttp3.Response;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.MarketSection;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;
import com.bravoro.hexlink.market.model.Pagination;
import com.bravoro.hexlink.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteStoreProvider extends StoreProvider {
    /**
     * Page size that the subclasses' URL builders send as the pagesize query parameter; it
     * defaults to 10.
     */
    protected int pageSize = 10;

    /**
     * When set, it is attached to every app parsed from a page, so an app with incomplete data can
     * load its full JSON. It stays null for sources that set none.
     */
    protected MarketApp.JsonLoader detailFetcher = null;

    public RemoteStoreProvider(int sourceId, String url) {
        super(sourceId);
        // The inherited sync runnable requests baseUrl when it runs, so it is set before startSync
        // can be called.
        baseUrl = url;
    }

    /**
     * Add more apps to category.
     *
     * @return true if there are more pages
     */
    protected boolean loadNextPage(final MarketCategory category) {
        final Pagination pagination = category.getPagination();

        Logger.error("page", "hasNextPage:" + pagination.hasNextPage());
        // The page is fetched inside a task posted to the network queue. A true result only means
        // a page was queued, not that it loaded.
        if (pagination.hasNextPage()) {
            HexlinkController.postNetwork(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Kept only so the new category size can be logged after the page is
                        // added.
                        ArrayList<?> categoryList = category.packageIds;
                        int pageNum = pagination.getNextPage();
                        String url = buildPageUrl(category.id, pageNum);
                        Response resp = HttpUtils.executeRequest(url);
                        // Pagination is updated from the response before the body is read, so it
                        // changes even if the body then fails to parse.
                        category.getPagination().updateFromResponse(resp);
                        JSONArray packageList = new JSONArray(resp.body().string());
                        for (int i = 0; i < packageList.length(); i++) {
                            MarketApp app = new MarketApp(packageList.getJSONObject(i));
                            if (detailFetcher != null) {
                                app.dataIncompleteListener = detailFetcher;
                            }

                            String channel;
                            // Ids 1 to 5 map to fixed per-source labels. Any other id, such as 0
                            // for the default provider, gets the label Official.
                            switch (sourceId) {
                                case 1:
                                    channel = "Konka";
                                    break;
                                case 2:
                                    channel = "Zte9";
                                    break;
                                case 3:
                                    channel = "Znds";
                                    break;
                                case 4:
                                    channel = "ShaFa";
                                    break;
                                case 5:
                                    channel = "Coocaa";
                                    break;
                                default:
                                    channel = "Official";
                                    break;
                            }
                            app.channel = channel;
                            category.addApp(app);
                        }
                        // A default section event is posted once per page, after all of that
                        // page's apps have been added.
                        EventBus.getDefault().post(new MarketSection(MarketSection.SectionType.DEFAULT));
                        Logger.error("page", "next page done. new size=" + categoryList.size());
                    } catch (JSONException e) {
                        Logger.error("page", e);
                    } catch (IOException e) {
                        Logger.error("page", e);
                    } catch (Exception e) {
                        Logger.error("page", e);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    protected abstract String buildPageUrl(String categoryId, int page);

    protected abstract String buildCategoryUrl(MarketCategory categoryId);

    /**
     * Rebuilds every group while holding the categoryGroups lock. The list is cleared first, so a
     * failure partway through leaves only the groups read so far. A category missing categoryName
     * or categoryId is skipped on its own. A group missing categoryGroupName or categoryGroupList
     * ends the whole parse, and no success event is posted.
     */
    @Override
    public final void parse(String json) {
        try {
            JSONArray groupJsonList = new JSONArray(json);
            synchronized (categoryGroups) {
                categoryGroups.clear();
                for (int i = 0; i < groupJsonList.length(); i++) {
                    JSONObject groupJson = groupJsonList.getJSONObject(i);
                    String groupName = groupJson.getString("categoryGroupName");
                    MarketCategoryGroup group = new MarketCategoryGroup(groupName);
                    JSONArray categoryJsonArray = groupJson.getJSONArray("categoryGroupList");
                    for (int j = 0; j < categoryJsonArray.length(); j++) {
                        try {
                            JSONObject categoryJson = categoryJsonArray.getJSONObject(j);
                            String categoryName = categoryJson.getString("categoryName");
                            String categoryId = categoryJson.getString("categoryId");
                            MarketCategory marketCategory =
                                    new MarketCategory(categoryName) {
                                        // Loads page 1 of this category and, under the packageIds
                                        // lock, replaces its apps. Returns the response, or null
                                        // when the request or parsing fails.
                                        @Override
                                        public Response fetchPage() {
                                            try {
                                                String url = buildCategoryUrl(this);
                                                Response resp =
                                                        HttpUtils.executeRequest(url);
                                                JSONArray apps = new JSONArray(resp.body().string());
                                                // Clearing comes only after the body has parsed as
                                                // an array, so a failed request or a non-array body
                                                // keeps the previous apps.
                                                synchronized (packageIds) {
                                                    packageIds.clear();
                                                    for (int i = 0; i < apps.length(); i++) {
                                                        MarketApp app = new MarketApp(apps.getJSONObject(i));
                                                        if (detailFetcher != null) {
                                                            app.dataIncompleteListener = detailFetcher;
                                                        }
                                                        addApp(app);
                                                    }
                                                    return resp;
                                                }
                                            } catch (JSONException e) {
                                                Logger.error("market", e);
                                            } catch (IOException e) {
                                                Logger.error("market", e);
                                            } catch (Exception e) {
                                                Logger.error("market", e);
                                            }
                                            return null;
                                        }

                                        // Asking whether more apps exist also starts loading the
                                        // next page when there is one.
                                        @Override
                                        public boolean hasMore() {
                                            return loadNextPage(this);
                                        }
                                    };
                            // The id is set after construction; the URL builders read it only when
                            // fetchPage or hasMore run.
                            marketCategory.id = categoryId;
                            group.categories.add(marketCategory);
                        } catch (JSONException ignored) {
                            // skip malformed category entries
                        }
                    }
                    categoryGroups.add(group);
                }
                // Success is posted while the groups lock is still held, before any category is
                // refreshed.
                EventBus.getDefault().post(new ProviderEvent(ProviderEvent.State.SUCCESS, ""));
                // Refreshing runs inside the lock, so another parse cannot clear the group list
                // during it.
                loadCategoryGroups();
            }
        } catch (JSONException e) {
            Logger.error("market", e);
        }
    }

    /**
     * Calls refresh on every category of every group, in list order.
     */
    private void loadCategoryGroups() {
        for (MarketCategoryGroup group : categoryGroups) {
            for (MarketCategory category : group.categories) {
                category.refresh();
            }
        }
    }
}
