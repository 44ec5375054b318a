/*
 * Models one app-store entry, built from a server JSON object, a SoftwareInfo or explicit values.
 * The required fields are final. Optional details such as size, description, category, screenshots
 * and download count come from applyJson, which can run again when loadDetails fetches the full
 * record through the JsonLoader on a network task. Changes to install state and progress are
 * posted as AppStateChanged events on the default EventBus. launchOrInstall reads the current
 * state to launch the installed app, cancel an install or start one.
 */
package com.bravoro.hexlink.market.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.RemoteController;
import com.bravoro.hexlink.jsbridge.SoftwareFilter;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.sbrc.TvApp;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;

public final class MarketApp implements MarketItem {
    /**
     * Server id passed to JsonLoader.loadJson; it stays empty for apps built without JSON.
     */
    private String id = "";
    public final String packageName;
    public final String displayName;
    public String downloadUrl = "";
    public String description = null;
    public final int versionCode;
    public final String iconUrl;
    private String categoryName = "";
    public String size = "";
    public InstallState state;
    public InstallProgressWrapper installProgress;
    private ArrayList<String> screenshotUrls = new ArrayList<String>();
    private int downloadCount;
    private String downloadText = null;
    /**
     * Set before the detail request is posted and never reset, so each instance asks for details
     * at most once.
     */
    private boolean detailsRequested = false;
    /**
     * Supplies the full JSON record in loadDetails; getScreenshotUrls starts that load only when
     * this is non-null.
     */
    public JsonLoader dataIncompleteListener = null;
    /**
     * Receives onDescriptionChanged and onScreensChanged from applyJson, on whatever thread
     * applyJson runs.
     */
    public MarketAppListener dataChangedListener = null;
    /**
     * Sent as the analytics label when launchOrInstall starts an install.
     */
    public String channel = "Acme";

    /**
     * The six keys read here are required, and a missing or mistyped one throws JSONException out
     * of the constructor. The other keys are optional and go through applyJson. The listeners are
     * still null here, so no callbacks fire.
     */
    public MarketApp(JSONObject jsonObject) throws JSONException {
        this.state = InstallState.NoInstalled;
        this.id = jsonObject.getString("id");
        this.packageName = jsonObject.getString("packageId");
        this.displayName = jsonObject.getString("appName");
        this.downloadUrl = jsonObject.getString("downloadUrl");
        this.iconUrl = jsonObject.getString("icon");
        this.versionCode = jsonObject.getInt("versionCode");
        applyJson(jsonObject);

    }

    /**
     * Copies each optional key that is present and leaves absent ones untouched. A JSONException
     * on a present key is logged and skips the keys after it, so their fields keep their old
     * values.
     */
    private final void applyJson(JSONObject jsonObject) {
        try {
            if (jsonObject.has("size")) {
                this.size = jsonObject.getString("size");
            }
            if (jsonObject.has("description")) {
                this.description = jsonObject.getString("description");
                if (dataChangedListener != null) {
                    dataChangedListener.onDescriptionChanged(this.description);
                }
            }
            if (jsonObject.has("categoryName")) {
                this.categoryName = jsonObject.getString("categoryName");
            }
            if (jsonObject.has("screensList")) {
                JSONArray screensArray = jsonObject.getJSONArray("screensList");
                // Cleared and refilled under the list's lock because getScreenshotUrls hands out
                // this same list, and the network task can refill it while others read it.
                synchronized (screenshotUrls) {
                    screenshotUrls.clear();
                    for (int i = 0; i < screensArray.length(); i++) {
                        screenshotUrls.add(screensArray.getString(i));
                    }
                }
                if (dataChangedListener != null) {
                    dataChangedListener.onScreensChanged();
                }
            }
            if (jsonObject.has("downloadCount")) {
                // A numeric count is stored as a number. Otherwise the raw string is kept as
                // downloadText, which getDownloadText then returns unchanged.
                try {
                    downloadCount = jsonObject.getInt("downloadCount");
                } catch (JSONException e) {
                    downloadText = jsonObject.getString("downloadCount");
                }
            }
        } catch (JSONException e) {
            Logger.error("market", e);
        }
    }

    /**
     * versionCode is fixed at 1, id stays empty and description stays null.
     */
    public MarketApp(SoftwareFilter.SoftwareInfo softwareInfo) {
        this.state = InstallState.NoInstalled;
        this.packageName = softwareInfo.packageName;
        this.displayName = softwareInfo.appName;
        this.downloadUrl = softwareInfo.downloadUrl;
        this.iconUrl = softwareInfo.icon;
        this.versionCode = 1;
    }

    public MarketApp(String packageName, String displayName, String downloadUrl, String description, String iconUrl,
            int versionCode, String categoryName, String size) {
        this.state = InstallState.NoInstalled;
        this.packageName = packageName;
        this.displayName = displayName;
        this.downloadUrl = downloadUrl;
        this.description = description;
        this.iconUrl = iconUrl;
        this.versionCode = versionCode;
        this.categoryName = categoryName;
        this.size = size;
    }

    public interface MarketAppListener {
        void onDescriptionChanged(String description);

        void onScreensChanged();
    }

    /**
     * Suffixes that getDownloadText appends: the large one for counts above 10000, the small one
     * otherwise.
     */
    public static String countFormatLarge = "万人下载";
    public static String countFormatSmall = "人下载";

    @Override
    public final String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public final String getDisplayName() {
        return this.displayName;
    }

    /**
     * Computes the text once and caches it in downloadText, so a later change to downloadCount
     * does not alter it. Example: 25000 gives 25000/10000 = 2.5, formatted as "2.5 " plus
     * countFormatLarge. Exactly 10000 is not above the limit and gives "10000" plus
     * countFormatSmall.
     */
    public final String getDownloadText() {
        if (downloadText == null) {
            if (downloadCount > 10000) {
                downloadText = String.format("%.1f %s", (float) downloadCount / (float) 10000, countFormatLarge);
            } else {
                downloadText = String.valueOf(downloadCount) + countFormatSmall;
            }
        }
        return downloadText;
    }

    /**
     * Stores the progress and posts AppStateChanged so views can redraw this package.
     */
    @Override
    public final void setInstallProgress(InstallProgressWrapper installProgress) {
        this.installProgress = installProgress;
        EventBus.getDefault().post(new AppStateChanged(packageName));
    }

    /**
     * Unlike the direct assignments to state in launchOrInstall, this posts AppStateChanged for
     * the package.
     */
    public final void setState(InstallState state) {
        this.state = state;
        EventBus.getDefault().post(new AppStateChanged(packageName));
    }

    @Override
    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    @Override
    public final int getVersionCode() {
        return this.versionCode;
    }

    /**
     * Posts one network task that fetches the full record by id and merges it through applyJson,
     * which then fires the data listeners.
     */
    public final void loadDetails() {
        if (!detailsRequested) {
            detailsRequested = true;
            HexlinkController.postNetwork(new Runnable() {
                @Override
                public void run() {
                    JSONObject newObj = dataIncompleteListener.loadJson(id);
                    applyJson(newObj);
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy. When the list is empty and a loader is set, it starts
     * loadDetails and still returns the empty list at once. The list fills later, and
     * onScreensChanged signals when it does.
     */
    public final ArrayList<String> getScreenshotUrls() {
        if (screenshotUrls.size() == 0) {
            if (dataIncompleteListener != null) {
                loadDetails();
            }
            return screenshotUrls;
        } else {
            return screenshotUrls;
        }
    }

    /**
     * 根据应用程序状态自动启动应用程序、开始下载或停止下载
     */
    public final void launchOrInstall() {
        switch (this.state) {
            case Installed:
                RemoteController remote = HexlinkController.getSbrcClient();
                String packageName = this.packageName;
                // Launching needs a non-empty package name and a registry entry with a launch
                // action; if either is absent, the case is only logged.
                if (TextUtils.isEmpty(packageName)) {
                    Logger.error("can not request an empty string");
                } else {
                    TvApp app = AppRegistry.getInstance().findInstalledApp(packageName);
                    if (app == null || app.launchAction == null) {
                        Logger.error("launch action not found");
                    } else {
                        AnalyticsReporter.sendEventWithLabel("V2ControlAction", "LaunchApp", "LaunchApp");
                        // The app is recorded as recent before the remote start request is sent.
                        AppRegistry.getInstance().addRecentApp(app);
                        remote.requestStartApp(app.launchAction.source);
                    }
                }
                break;
            case Installing:
                // Cancels the running install. The state is assigned directly, so no
                // AppStateChanged event is posted for this change.
                HexlinkController.getInstance().removeAppFromSystem(this.packageName);
                this.state = InstallState.NoInstalled;
                break;
            case NoInstalled:
            case NotLatest:
                // Nothing happens unless ensureConnected(true) reports a connection. The state
                // then becomes Installing, again without an AppStateChanged event.
                if (HexlinkController.getInstance().ensureConnected(true)) {
                    HexlinkController.getInstance().installApp(this, null);
                    AnalyticsReporter.sendEventWithLabel("V2ControlAction", "DownloadAppInAppStore", channel);
                    this.state = InstallState.Installing;
                }
                break;
        }
    }

    @Override
    public String toString() {
        return "MarketApp{" +
                "id='" + id + '\'' +
                ", packageName='" + packageName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", description='" + description + '\'' +
                ", versionCode=" + versionCode +
                ", iconUrl='" + iconUrl + '\'' +
                ", category='" + categoryName + '\'' +
                ", totalSize='" + size + '\'' +
                ", state=" + state +
                ", installProgress=" + installProgress +
                ", screenshotUrls=" + screenshotUrls +
                ", downloadCount=" + downloadCount +
                ", downloadText='" + downloadText + '\'' +
                ", hasSync=" + detailsRequested +
                ", dataIncompleteListener=" + dataIncompleteListener +
                ", dataChangedListener=" + dataChangedListener +
                ", channel='" + channel + '\'' +
                '}';
    }

    /**
     * Returns the full JSON record for an app id. loadDetails calls it on the network task and
     * passes the result to applyJson.
     */
    public interface JsonLoader {
        JSONObject loadJson(String id);
    }
}
