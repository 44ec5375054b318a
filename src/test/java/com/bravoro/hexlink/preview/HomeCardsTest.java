package com.bravoro.hexlink.preview;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.appdetail.AppDetailFragment;
import com.bravoro.hexlink.appdetail.AppStoreMainFragment;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.PreviewGroup;
import com.bravoro.hexlink.home.preview.PreviewItem;
import com.bravoro.hexlink.store.ProviderRegistry;
import com.bravoro.hexlink.store.StoreProvider;
import com.bravoro.hexlink.sync.SyncManager;
import com.bravoro.hexlink.webview.WebViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        // the start's own sync finds nothing, so the asset's cards show first
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    @After
    public void refuseAgain() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        // connections kept open to the server are not taken again
        HttpUtils.getClient().connectionPool().evictAll();
    }

    /** Waits for the tasks the start put on the network thread, then lets the app reach the server. */
    static void useServer() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        HexlinkController.postNetwork(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        server.proxyThisMachine();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tags().toString(), condition.call());
    }

    static List<PageTag> tags() {
        List<PageTag> tags = new ArrayList<>();
        for (PreviewGroup group : HexlinkController.getInstance().inputController.groups) {
            tags.add(group.tag);
        }
        return tags;
    }

    static Fragment content(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void homeCardsFollowTheAssetThenTheSyncedConfigAndShowAllOpensTheStore() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags().toString().equals("[shortcut, video_live, my_application, recommend_application]");
            }
        });
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_content_list);
        assertEquals(4, list.getAdapter().getItemCount());

        // a TV of brand 2 connects: the asset's special cards for that brand replace the default ones
        TvDevice tv = new TvDevice(new InetSocketAddress("127.0.0.1", 1));
        tv.brand = 2;
        HexlinkController.getInstance().currentDevice = tv;
        EventBus.getDefault().post(new SbrcOnConnectMessage(tv.address));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags().toString().equals("[shortcut, video_live, konka_appstore]");
            }
        });
        HexlinkController.getInstance().currentDevice = null;

        useServer();
        SyncManager.find("KEY_HEXLINK_V2_CARD_CONFIG").reload();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags().toString().equals("[shortcut, recommend_application, video_live]")
                        && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3;
            }
        });
        // rows bound again take the listeners of their last bind off the cards
        PreviewCardAdapter cards = (PreviewCardAdapter) list.getAdapter();
        int bound = cards.listeners.size();
        cards.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(list.isLayoutRequested());
        assertEquals(bound, cards.listeners.size());
        View storeRow = list.getChildAt(1);
        assertEquals("App store", ((TextView) storeRow.findViewById(R.id.preview_item_title)).getText().toString());
        storeRow.findViewById(R.id.preview_item_showall_text).performClick();
        assertTrue(content(activity) instanceof AppStoreMainFragment);

        // the store's categories fill its rows; a category's update redraws its row, which can
        // still be reused
        final RecyclerView rows = (RecyclerView) content(activity).getView().findViewById(R.id.main_content_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        String first = ProviderRegistry.getInstance().getProvider(PageTag.recommend_application).getFirstGroup().categories.get(0).id;
        EventBus.getDefault().post(new StoreProvider.ProviderEvent(StoreProvider.ProviderEvent.State.UPDATED, first));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getChildViewHolder(rows.getChildAt(0)).isRecyclable());
    }

    @Test
    public void theRouterOpensDetailWebAndRefusesUnknownTags() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        useServer();
        String detail = "https://api.tvstore.example/main/apps/100";
        assertTrue(activity.playPreviewItem(new PreviewItem("Video 0", "",
                "hexlink://appstore?datauri=" + Base64.encodeToString(detail.getBytes(), Base64.NO_WRAP))));
        assertTrue(content(activity) instanceof AppDetailFragment);
        final View page = content(activity).getView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Video 0".equals(((TextView) page.findViewById(R.id.appdetailTitle)).getText().toString());
            }
        });

        assertTrue(activity.playPreviewItem(new PreviewItem("Web", "", "http://m.example-video.example/play/1")));
        assertTrue(content(activity) instanceof WebViewFragment);

        assertFalse(activity.playPreviewItem(new PreviewItem("Cast", "", "hexlink://native?datauri=local_cast")));
        assertEquals(activity.getString(R.string.error_client_need_upgrade), ShadowToast.getTextOfLatestToast());
    }
}
