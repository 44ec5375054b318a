package com.bravoro.hexlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AdsDiversionActivity;
import com.bravoro.hexlink.blanksystem.install.MiInstallGuideActivity;
import com.bravoro.hexlink.ui.avatar.GetAvatarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the old feedback conversation, avatar picker and guide screens do their work. */
@RunWith(RobolectricTestRunner.class)
public class UserConversationActivityTest {

    @Test
    public void aReplyJoinsTheConversation() {
        // HexMain holds the feedback agent the conversation screen reads
        Robolectric.buildActivity(HexMain.class).setup();
        UserConversationActivity screen = Robolectric.buildActivity(UserConversationActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.conversation_listview);
        int before = HexMain.feedbackAgent.getDefaultConversation().getReplyList().size();
        ((EditText) screen.findViewById(R.id.replyContent)).setText("The TV is not found");
        screen.findViewById(R.id.sendBtn).performClick();
        assertEquals(before + 1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("The TV is not found",
                HexMain.feedbackAgent.getDefaultConversation().getReplyList().get(before).getContent());
        assertEquals("", ((EditText) screen.findViewById(R.id.replyContent)).getText().toString());
    }

    @Test
    public void theAvatarPickerAndTheGuidesClose() {
        // cancelling the avatar picker answers RESULT_CANCELED
        GetAvatarActivity avatar = Robolectric.buildActivity(GetAvatarActivity.class,
                new Intent().putExtra("input-type", 0)).setup().get();
        avatar.findViewById(R.id.getavatar_cancel_button).performClick();
        assertTrue(avatar.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(avatar).getResultCode());

        AdsDiversionActivity ads = Robolectric.buildActivity(AdsDiversionActivity.class).setup().get();
        ads.findViewById(R.id.back_btn).performClick();
        assertTrue(ads.isFinishing());

        MiInstallGuideActivity guide = Robolectric.buildActivity(MiInstallGuideActivity.class).setup().get();
        guide.findViewById(R.id.mi_install_guide_close).performClick();
        assertTrue(guide.isFinishing());
    }
}
