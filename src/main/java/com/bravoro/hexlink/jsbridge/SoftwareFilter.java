package com.bravoro.hexlink.jsbridge;

import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.sync.SyncManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoftwareFilter {
    public static final void clearCaches() {
        SyncManager.find("KEY_LIVE_ACTION_WHITE_LIST").reload();
        SyncManager.find("KEY_LIVE_SOFTWARE_INFOS").reload();
    }

    public static final void syncSoftware(String raw) {
        try {
            JSONArray infos = new JSONArray(raw);

            for(int i = 0; i < infos.length(); ++i) {
                JSONObject info = infos.getJSONObject(i);
                MarketAppRegistry.put(new MarketApp(new SoftwareFilter.SoftwareInfo(info)));
            }
        } catch (JSONException e) {
            Logger.error("sync software error", e);
        }

    }

    public static final void syncActions(String raw) {
        try {
            JSONArray rules = new JSONArray(raw);
            synchronized(actionRules) {
                actionRules.clear();

                for(int i = 0; i < rules.length(); ++i) {
                    JSONObject rule = rules.getJSONObject(i);
                    actionRules.add(new ActionRule(rule));
                }
            }

            StringBuilder logLine = new StringBuilder("sync: ");
            logLine.append(actionRules);
        } catch (JSONException e) {
            Logger.error("sync actions:", e);
        }

    }

    public final String resolveAction(String url) {
        String[] bucket = url.split("/", 3);
        if(bucket.length >= 3) {
            if("".equals(bucket[0]) && "".equals(bucket[1])) {
                String action;
                try {
                    JSONObject data = new JSONObject(bucket[2]);
                    action = data.has("action")?data.getString("action"):"";
                    if("".equals(action)) {
                        Logger.error("tvlive", "bad bundle:" + url);
                        return null;
                    }
                } catch (JSONException e) {
                    Logger.error("tvlive", e);
                    return null;
                }

                synchronized(actionRules) {
                    for (SoftwareFilter.ActionRule rule : actionRules) {
                        for (String candidate : rule.actions) {
                            if(candidate.equals(action)) {
                                return rule.packageName;
                            }
                        }
                    }
                }
            } else {
                Logger.error("tvlive", "not accepted pkg and action:" + url);
                return null;
            }
        }

        // Nothing matched: refresh the synced lists, a limited number of times
        if(remainingRetries > 0) {
            --remainingRetries;
            HexlinkController.postNetwork(new Runnable() {
                @Override
                public final void run() {
                    SoftwareFilter.clearCaches();
                }
            });
        }

        return null;
    }


    public static int count = 0;
    public static final ArrayList<SoftwareFilter.ActionRule> actionRules = new ArrayList<>(2);

    private static final AppRegistry manager = AppRegistry.getInstance();
    private static int remainingRetries = 1;

    public static final class ActionRule {
        public final String packageName;

        public ActionRule(JSONObject object) throws JSONException {
            JSONArray jActions = object.getJSONArray("launchAction");
            this.actions = new String[jActions.length()];

            for(int i = 0; i < jActions.length(); ++i) {
                this.actions[i] = jActions.getString(i);
            }

            this.packageName = object.getString("packageName");
        }

        public final String[] actions;
    }

    public static final class SoftwareInfo {
        public final String appName;
        public final String downloadUrl;
        public final String icon;
        public final String packageName;

        public SoftwareInfo(JSONObject info) throws JSONException {
            this.packageName = info.getString("packageName");
            this.downloadUrl = info.getString("downloadUrl");
            this.webviewUrl = info.getString("webviewUrl");
            this.appName = info.getString("appName");
            this.icon = info.getString("icon");
        }

        @Override
        public final String toString() {
            return "SoftwareInfo:" + this.packageName + " downloadUrl=" + this.downloadUrl + " webviewUrl=" + this.webviewUrl;
        }

        public final String webviewUrl;
    }
}
