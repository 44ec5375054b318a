package com.bravoro.hexlink.card;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.task.PlayOnTvTask;
import com.bravoro.hexlink.task.SbrcTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DlnaCardTest {

    /** The phone's media: one item of each kind. */
    public static final class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{uri.getPathSegments().get(1) + ".file", "/sdcard/" + uri.getPathSegments().get(1) + ".file"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theTabsFollowThePagesAndATapPlaysTheItemOnTheTv() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
        DlnaCard card = Robolectric.buildActivity(DlnaCard.class).setup().get();
        LinearLayout tabs = (LinearLayout) card.findViewById(R.id.pagerTabHost);
        ViewPager pager = (ViewPager) card.findViewById(R.id.appViewPager);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Music", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(0xff2196f3, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xff2196f3, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xff999999, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        ListView videos = (ListView) pager.getChildAt(1);
        assertEquals("video.file", videos.getAdapter().getItem(0));
        boolean sent = false;
        // with no TV the request is answered at once and its task ended; the answer waits for this lock
        synchronized (ScreenConfig.tasksByRequestId) {
            List<SbrcTask> before = new ArrayList<>(ScreenConfig.tasksByRequestId.values());
            videos.performItemClick(null, 0, 0);
            for (SbrcTask task : ScreenConfig.tasksByRequestId.values()) {
                sent |= task instanceof PlayOnTvTask && !before.contains(task);
            }
        }
        assertTrue(sent);
    }
}
