/*
 * Runnable that downloads the extension category listing as a JSON array and puts each entry into
 * the shared market registry as a MarketApp. The plugin manager reads that registry by package
 * name.
 */
package com.bravoro.hexlink.store;

import okhttp3.Response;

import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.http.HttpUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExtensionAppLoader implements Runnable {
    @Override
    public void run() {
        try {
            Response resp = HttpUtils.executeRequest("https://api.tvstore.example/main/apps?category=extension");
            JSONArray apps = new JSONArray(resp.body().string());
            for (int i = 0; i < apps.length(); i++) {
                JSONObject appJson = apps.getJSONObject(i);
                MarketApp app = new MarketApp(appJson);
                MarketAppRegistry.put(app);
            }
        } catch (JSONException | IOException e) {
            Logger.error(e);
        }
    }
}
