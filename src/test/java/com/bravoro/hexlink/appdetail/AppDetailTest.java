package com.bravoro.hexlink.appdetail;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.sbrc.TvApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bravoro.sbrc.client.AppInfo;
import bravoro.sbrc.client.InstallProgress;
import stubs.api.ApiServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        System.setProperty(HttpUtils.API_SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpUtils.API_SERVER_PROPERTY);
        server.stop();
    }

    @After
    public void forgetTheTvsApps() {
        AppRegistry.installedApps.clear();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsTheAppItsInstallProgressAndLaunchesItWhenInstalled() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = "https://api.tvstore.example/shafa-store/apps/600";
        activity.handleAction(PageTag.unknown, ActionParser.parse("hexlink://appstore?datauri="
                + Base64.encodeToString(url.getBytes(), Base64.NO_WRAP)));
        shadowOf(Looper.getMainLooper()).idle();
        final View page = activity.findViewById(R.id.appdetailTitle).getRootView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Shafa app 0".equals(text(page, R.id.appdetailTitle));
            }
        });
        assertEquals("Detail from the shafa-store.", text(page, R.id.appdetailDescription));
        assertEquals(activity.getString(R.string.download), text(page, R.id.appGet));

        // the tap registers the app; the TV's download progress then shows on the page
        page.findViewById(R.id.appGet).performClick();
        MarketApp app = MarketAppRegistry.get("com.example.shafa0");
        app.setState(InstallState.Installing);
        app.setInstallProgress(new InstallProgressWrapper(ActionBase.ProgressType.FILESIZE,
                new InstallProgress(512000, 2048000, (byte) 0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, ((ProgressBar) page.findViewById(R.id.appDownloadProgress)).getProgress());
        assertEquals("0.5MB/2.0MB", text(page, R.id.appCurrentDownloaded));
        assertEquals(activity.getString(R.string.cancel), text(page, R.id.appGet));

        // the TV reports it installed at an older version, then at the store's version
        AppRegistry.installedApps.add(new TvApp(new AppInfo("Shafa app 0", "com.example.shafa0",
                "com.example.shafa0/com.example.shafa0.Main", 0, false, false)));
        AppRegistry.checkInstallState(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.update), text(page, R.id.appGet));
        AppRegistry.installedApps.clear();
        AppRegistry.installedApps.add(new TvApp(new AppInfo("Shafa app 0", "com.example.shafa0",
                "com.example.shafa0/com.example.shafa0.Main", 1, false, false)));
        AppRegistry.checkInstallState(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.start), text(page, R.id.appGet));
        page.findViewById(R.id.appGet).performClick();
        assertEquals("com.example.shafa0", ((TvApp) AppRegistry.getRecentApps().get(0)).packageName);
    }
}
