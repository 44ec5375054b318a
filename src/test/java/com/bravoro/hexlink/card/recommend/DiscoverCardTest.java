package com.bravoro.hexlink.card.recommend;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoro.hexlink.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverCardTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.proxyThisMachine();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        server.stop();
    }

    @Test
    public void anEmptyDiscoverListIsFetchedOnRefresh() throws Exception {
        RecommendCard card = Robolectric.buildActivity(RecommendCard.class).setup().get();
        ListView list = (ListView) card.findViewById(R.id.RecommendListView);
        assertEquals(View.VISIBLE, card.findViewById(R.id.recommend_empty_view).getVisibility());

        card.findViewById(R.id.recommend_empty_view).performClick();
        for (int i = 0; i < 250 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, card.findViewById(R.id.recommend_empty_view).getVisibility());
        // two entries and the footer
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Discover 0", ((TextView) first.findViewById(R.id.preview_title)).getText().toString());
    }
}
