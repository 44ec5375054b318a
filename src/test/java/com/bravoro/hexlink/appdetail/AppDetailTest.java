package com.bravoro.hexlink.appdetail;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.TvRig;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;
import com.bravoro.hexlink.sbrc.TvApp;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** An app's detail from the store, installed on the connected TV (the stand-in MagicBox) with progress. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {
    private StandInTv box;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void connect() throws Exception {
        TvRig.start();
        box = StandInTv.start(Brand.MAGICBOX, TvRig.MAGICBOX_HOST);
        TvRig.connect(box.address, false, true);
    }

    @After
    public void stop() throws Exception {
        TvRig.resetController();
        box.close();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens the detail page of the shafa-store's app with that id. */
    static View detail(int id) {
        MainActivity activity = TvRig.open(MainActivity.class);
        String url = "https://api.tvstore.example/shafa-store/apps/" + id;
        activity.handleAction(PageTag.unknown, ActionParser.parse("hexlink://appstore?datauri="
                + Base64.encodeToString(url.getBytes(), Base64.NO_WRAP)));
        TvRig.idle();
        final View page = activity.findViewById(R.id.appdetailTitle).getRootView();
        TvRig.until(() -> ("Shafa app " + (id - 600)).equals(text(page, R.id.appdetailTitle)));
        return page;
    }

    @Test
    public void theDetailInstallsTheAppOnTheTvWithProgressThenOffersToStartIt() throws Exception {
        View page = detail(600);
        assertEquals("Detail from the shafa-store.", text(page, R.id.appdetailDescription));
        assertEquals(page.getContext().getString(R.string.download), text(page, R.id.appGet));
        // the store's icon shows
        TvRig.until(() -> ((ImageView) page.findViewById(R.id.appdetailIcon)).getDrawable() != null);

        TvRig.api.hold("/apk/com.example.shafa0.apk");
        page.findViewById(R.id.appGet).performClick();
        assertNotNull(box.await("install:com.example.shafa0 http://apps.tvstore.example/apk/com.example.shafa0.apk"));
        TvRig.until(() -> ((ProgressBar) page.findViewById(R.id.appDownloadProgress)).getProgress() > 0);
        TvRig.api.release("/apk/com.example.shafa0.apk");
        // the box has it; its app list, read again as on the next connect, marks it installed
        TvRig.until(() -> box.apps.containsKey("com.example.shafa0"));
        HexlinkController.getBlankSystem().loadDevices();
        TvRig.until(() -> page.getContext().getString(R.string.start).equals(text(page, R.id.appGet)));
        // a launch goes to the TV over SBRC, and the app is among the recent ones
        page.findViewById(R.id.appGet).performClick();
        assertEquals("com.example.shafa0", ((TvApp) AppRegistry.getRecentApps().get(0)).packageName);
    }

    @Test
    public void anInstallIsCancelledFromTheDetail() throws Exception {
        View page = detail(601);
        page.findViewById(R.id.appGet).performClick();
        TvRig.until(() -> page.getContext().getString(R.string.cancel).equals(text(page, R.id.appGet)));
        page.findViewById(R.id.appGet).performClick();
        assertNotNull(box.await("cancel:com.example.shafa1"));
    }

    @Test
    public void anOlderVersionOnTheTvIsUpdatedToTheStoresVersion() throws Exception {
        // the TV has version 0, as its list reads on the next connect; the store has version 1
        box.apps.put("com.example.shafa2", 0);
        HexlinkController.getBlankSystem().loadDevices();
        TvRig.until(() -> AppRegistry.getInstalledCount() == 1);
        View page = detail(602);
        TvRig.until(() -> page.getContext().getString(R.string.update).equals(text(page, R.id.appGet)));
        page.findViewById(R.id.appGet).performClick();
        TvRig.until(() -> Integer.valueOf(1).equals(box.apps.get("com.example.shafa2")));
    }
}
