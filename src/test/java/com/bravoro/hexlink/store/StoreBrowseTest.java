package com.bravoro.hexlink.store;

import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.proxyThisMachine();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void aStoresCategoriesFillPageByPageAndAppsLoadTheirDetail() throws Exception {
        final StoreProvider provider = ProviderRegistry.getInstance().getProvider(PageTag.znds_appstore);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MarketCategoryGroup group = provider.getFirstGroup();
                return group != null && group.categories.size() == 2
                        && group.categories.get(0).packageIds.size() == 10
                        && group.categories.get(1).packageIds.size() == 4;
            }
        });
        final MarketCategory tools = provider.getFirstGroup().categories.get(0);
        assertEquals("Tools", tools.title);
        assertEquals(3, tools.items.size());

        assertTrue(tools.hasMore());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tools.packageIds.size() == 12;
            }
        });
        assertFalse(tools.hasMore());

        final MarketApp first = MarketAppRegistry.get("com.example.znds0");
        assertEquals(null, first.description);
        first.getScreenshotUrls();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Detail from the znds-store.".equals(first.description);
            }
        });
        assertEquals(1, first.getScreenshotUrls().size());
    }
}
