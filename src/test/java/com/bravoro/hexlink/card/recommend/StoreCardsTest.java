package com.bravoro.hexlink.card.recommend;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvConnectionState;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreCardsTest {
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

    static void awaitStore() throws Exception {
        for (int i = 0; i < 250; i++) {
            if (ZTERecommendCard.appCategories.getCategoryGroups().size() == 2
                    && ZTERecommendCard.appCategories.getCategoryGroups().get(1).categories.get(0).items.size() == 1
                    && ZTERecommendCard.appCategories.getFirstGroup().categories.get(1).items.size() == 2
                    && ZTERecommendCard.appCategories.getFirstGroup().categories.get(0).items.size() == 3) {
                break;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetTheTv() {
        HexlinkController.getInstance().currentDevice = null;
        AppRegistry.clearAll();
    }

    @Test
    public void theStoreCardLeadsToTheCategoryPagesAndAnAppsDetail() throws Exception {
        awaitStore();
        ZTERecommendCard card = Robolectric.buildActivity(ZTERecommendCard.class).setup().get();
        LinearLayout content = (LinearLayout) card.findViewById(R.id.zte_card_content);
        // opening the card fetches the store again, and the content follows
        for (int i = 0; i < 250 && content.getChildCount() < 9; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Tools (3 of its apps), Life (its 2 apps), Racing (its game)
        assertEquals("Tools", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(9, content.getChildCount());
        // each app shows its icon from the store
        ImageView icon = (ImageView) content.getChildAt(1).findViewById(R.id.preview_image);
        for (int i = 0; i < 250 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(48, icon.getDrawable().getIntrinsicWidth());
        content.getChildAt(1).performClick();
        Intent detail = shadowOf(card).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        card.onClickGame(null);
        Intent store = shadowOf(card).getNextStartedActivity();
        assertEquals(1, store.getIntExtra("APP_STORE_EXTRAS_TYPE", -1));

        AppStoreActivity games = Robolectric.buildActivity(AppStoreActivity.class, store).setup().get();
        assertEquals("Games", ((TextView) games.findViewById(R.id.app_store_title_view)).getText().toString());
        store.putExtra("APP_STORE_EXTRAS_TYPE", 0);
        AppStoreActivity apps = Robolectric.buildActivity(AppStoreActivity.class, store).setup().get();
        LinearLayout tabs = (LinearLayout) apps.findViewById(R.id.app_store_tab_container);
        assertEquals("Life", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) apps.findViewById(R.id.app_store_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFF2196F3, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        ListView life = (ListView) pager.getChildAt(1);
        assertEquals(2, life.getAdapter().getCount());

        TvDevice tv = new TvDevice(new InetSocketAddress("127.0.0.1", 9));
        tv.state = TvConnectionState.CONNECTED;
        HexlinkController.getInstance().currentDevice = tv;
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        String pkg = detail.getStringExtra("INTENT_APK_PKG");
        assertEquals(MarketAppRegistry.get(pkg).displayName,
                ((TextView) page.findViewById(R.id.zte_detail_title)).getText().toString());
        Button get = (Button) page.findViewById(R.id.zte_card_get);
        assertEquals("Install", get.getText().toString());
        get.performClick();
        assertEquals(InstallState.Installing, MarketAppRegistry.get(pkg).state);
        MarketAppRegistry.setState(pkg, InstallState.Installing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installing", get.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.zte_card_get_progress).getVisibility());
    }

    @Test
    public void theRecommendCardListsTheRecommendedApps() throws Exception {
        ExtendRecommendCard card = Robolectric.buildActivity(ExtendRecommendCard.class).setup().get();
        LinearLayout list = (LinearLayout) card.findViewById(R.id.appstoreRecommendList);
        for (int i = 0; i < 250 && list.getChildCount() < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MarketCategoryGroup group = com.bravoro.hexlink.store.ProviderRegistry.getInstance()
                .getProvider(com.bravoro.hexlink.home.PageTag.recommend_application).getFirstGroup();
        assertEquals(group.categories.get(0).title, ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(list.getChildCount() >= 4);
        card.onClickApp(null);
        assertEquals(0, shadowOf(card).getNextStartedActivity().getIntExtra("APP_STORE_EXTRAS_TYPE", -1));
    }
}
