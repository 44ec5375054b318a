package com.bravoro.hexlink.blanksystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.blank.standin.StandInTv.Brand;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The TV's apps, listed from the TV with their icons, opened and uninstalled from the phone's app list. */
@RunWith(RobolectricTestRunner.class)
public class TvAppsTest {
    private StandInTv box;

    @ClassRule
    public static final ExternalResource MACHINE = TvRig.thisMachine();

    @Before
    public void fresh() throws Exception {
        TvRig.start();
        box = StandInTv.start(Brand.MAGICBOX, TvRig.MAGICBOX_HOST);
    }

    @After
    public void stop() throws Exception {
        TvRig.resetController();
        box.close();
    }

    @Test
    public void theTvsAppsAreListedOpenedAndUninstalled() throws Exception {
        box.apps.put("com.standin.video", 1);
        box.apps.put("com.standin.music", 1);
        TvRig.connect(box.address, false, true);
        TvRig.until(() -> AppRegistry.getInstalledCount() == 2);

        // the "my applications" shortcut
        MainActivity main = TvRig.open(MainActivity.class);
        assertTrue(main.handleAction(PageTag.unknown, ActionParser.parse("hexlink://native?datauri=my_application")));
        TvRig.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.application_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        assertEquals(2, list.getChildCount());
        assertEquals("com.standin.video", ((TextView) list.getChildAt(0).findViewById(R.id.item_app_name)).getText().toString());
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.item_app_icon);
        TvRig.until(() -> icon.getDrawable() != null);
        assertNotNull(box.await("icon:com.standin.video"));

        list.getChildAt(0).performClick();
        assertNotNull(box.await("launch:com.standin.video"));

        list.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertNotNull(box.await("uninstall:com.standin.music"));
        assertFalse(box.apps.containsKey("com.standin.music"));
    }
}
