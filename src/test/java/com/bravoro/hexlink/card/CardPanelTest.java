package com.bravoro.hexlink.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.card.recommend.ExtendRecommendCard;
import com.bravoro.hexlink.card.view.CardManagerViewAgent;
import com.bravoro.hexlink.support.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardPanelTest {

    @After
    public void restoreTheBundledCardList() {
        HexlinkController.getInstance().mediaState.parseConfig(
                StorageUtils.readAssetText("default_card_config.json", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void thePanelListsTheConfiguredCardsAndOpensThem() throws Exception {
        // the bundled card list: my_application, recommend_application, video_live and four web tags
        restoreTheBundledCardList();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardManagerViewAgent agent = new CardManagerViewAgent(host);
        assertFalse(CardManagerViewAgent.isUpdated);
        ViewGroup entries = (ViewGroup) host.findViewById(R.id.card_manager_entries);
        assertEquals(4, entries.getChildCount());
        assertEquals("App store", ((TextView) entries.getChildAt(1)).getText().toString());

        assertFalse(agent.isCardShown());
        host.findViewById(R.id.card_manager_button).performClick();
        assertTrue(agent.isCardShown());
        assertTrue(agent.handleKeyDown(KeyEvent.KEYCODE_BACK));
        assertFalse(agent.isCardShown());
        assertFalse(agent.handleKeyDown(KeyEvent.KEYCODE_BACK));

        agent.ClickPager(null);
        entries.getChildAt(1).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ExtendRecommendCard.class.getName(), started.getComponent().getClassName());
        assertFalse(agent.isCardShown());

        // a new card list tells HexMain to build a new agent, which replaces the panel
        HexlinkController.getInstance().mediaState.parseConfig(
                "{\"default\":{\"cards\":[\"video_bestv\"],\"suggest\":[],\"preview\":[]},\"special\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CardManagerViewAgent.isUpdated);
        new CardManagerViewAgent(host);
        entries = (ViewGroup) host.findViewById(R.id.card_manager_entries);
        assertEquals(1, entries.getChildCount());
        entries.getChildAt(0).performClick();
        assertEquals(VideoCard.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9, VideoCard.site);
    }
}
