/*
 * Reads a bundled JSON asset of card layouts. Its "default" object fills the cards, suggest and
 * preview lists of defaultConfig, and its "special" object is loaded into specialConfig. The
 * result is announced by posting a CardSet.Holder on EventBus. registerStores walks a card set and
 * asks ProviderRegistry for a provider for each app-store tag it finds.
 */
package com.bravoro.hexlink.blanksystem;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.strategy.CardSet;
import com.bravoro.hexlink.strategy.TvStrategy;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.store.ProviderRegistry;
import com.bravoro.hexlink.support.StorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardConfigLoader {
    final TvStrategy specialConfig = new TvStrategy();
    final CardSet defaultConfig = new CardSet();
    CardSet backupConfig = new CardSet();

    public CardConfigLoader() {
        // The asset is parsed off the main thread, so defaultConfig is empty until the
        // CardSet.Holder event is posted.
        new Thread() {
            @Override
            public void run() {
                String config = StorageUtils.readAssetText("default_card_config.json", HexlinkApplication.getInstance());
                parseConfig(config);
            }
        }.start();
    }

    /**
     * Malformed JSON, or a missing "default" or "special" key, throws JSONException, which is only
     * logged. In that case no Holder event is posted, so subscribers waiting for the event never
     * receive it.
     */
    public final void parseConfig(String byteJson) {
        try {

            JSONObject configJson = new JSONObject(byteJson);
            CardSet.parseCardList(configJson.getJSONObject("default"), "cards", defaultConfig.cards);
            CardSet.parseCardList(configJson.getJSONObject("default"), "suggest", defaultConfig.suggest);
            CardSet.parseCardList(configJson.getJSONObject("default"), "preview", defaultConfig.preview);
            specialConfig.load(configJson.getJSONObject("special"));
            EventBus.getDefault().post(new CardSet.Holder(defaultConfig));
        } catch (JSONException e) {
            Logger.error(e);
        }

    }

    /**
     * Only the six tags listed below lead to a getProvider call, and the returned provider is not
     * kept. Every other tag is skipped.
     */
    static void registerStores(CardSet config) {
        for (PageTag tag : config.cards) {
            switch (tag) {
                case zte9_appstore:
                case konka_appstore:
                case znds_appstore:
                case shafa_appstore:
                case coocaa_appstore:
                case recommend_application:
                    ProviderRegistry.getInstance().getProvider(tag);
                    break;
            }
        }
    }
}
