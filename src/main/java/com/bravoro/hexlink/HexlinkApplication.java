package com.bravoro.hexlink;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.bravoro.hexlink.blanksystem.FeatureConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.receiver.NetworkStateReceiver;
import com.bravoro.hexlink.support.TvIconLoader;
import com.bravoro.hexlink.support.feedback.DiagnosticReporter;
import com.bravoro.hexlink.support.feedback.FeedbackView;
import com.bravoro.hexlink.sync.SyncManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: it holds the app-wide instances and starts what the screens rely on.
 */
public class HexlinkApplication extends Application {
    private static HexlinkApplication instance;

    public static PackageInfo packageInfo;
    public static GoogleAnalytics tracker;

    private TvIconLoader iconLoader;

    public static HexlinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = new PackageInfo();
        }
        ScreenConfig.dataDir = getFilesDir();
        FeatureConfig.loadConfig(this);
        ScreenConfig.ScreenMetrics.refresh(this);

        DiagnosticReporter reporter = DiagnosticReporter.getInstance();
        reporter.packageName = getPackageName();
        reporter.channel = FeatureConfig.getChannel();
        reporter.versionName = packageInfo.versionName;
        reporter.versionCode = packageInfo.versionCode;

        // the TV's app icons (hexlink://tvicon/...) come through the same image loader as web images
        iconLoader = new TvIconLoader(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).imageDownloader(iconLoader).build());

        // the feedback screen gets its self-check button
        registerActivityLifecycleCallbacks(new FeedbackView.Hook());

        SyncManager.instance = new SyncManager(this);
        SyncManager.instance.loadAll();

        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        HexlinkController.initialize();
    }

    public final TvIconLoader getIconLoader() {
        return iconLoader;
    }

    public final void initAnalytics() {
        tracker = GoogleAnalytics.getInstance(this);
    }
}
