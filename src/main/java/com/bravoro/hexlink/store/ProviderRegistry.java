/*
 * Process-wide singleton that creates at most one store provider per page tag, on the first
 * request for that tag. It starts the new provider's network sync and caches the provider for
 * later calls. Providers are kept in insertion order.
 */
package com.bravoro.hexlink.store;

import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.log.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This is the singleton registry for datasource singletons.
 */
public final class ProviderRegistry {
    private final HashMap<PageTag, StoreProvider> providers = new LinkedHashMap<>();

    private ProviderRegistry() {
    }

    private static ProviderRegistry INSTANCE = new ProviderRegistry();

    public static ProviderRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Get the datasource singleton for a tag value.
     */
    public StoreProvider getProvider(PageTag channel) {
        StoreProvider provider = providers.get(channel);

        if (provider != null)
            return provider;

        // On a cache miss the tag picks the provider class. A tag with no case is logged and
        // served by a recommend provider, which is then cached under that tag.
        switch (channel) {
            case recommend_application:
                provider = new RecommendStore();
                break;
            case shafa_appstore:
                provider = new ShafaStore();
                break;
            case zte9_appstore:
                provider = new FanheStore();
                break;
            case coocaa_appstore:
                provider = new CoocaaStore();
                break;
            case znds_appstore:
                provider = new ZndsStore();
                break;
            case konka_appstore:
                provider = new KonkaStore();
                break;
            default:
                Logger.error("pass a unacceptable tag:" + channel);
                provider = new RecommendStore();
                break;
        }
        // Sync is started only here, once for each new provider; a cached provider is returned
        // without starting it again.
        provider.startSync();
        providers.put(channel, provider);

        return provider;
    }
}
