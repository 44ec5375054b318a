/*
 * Shows a feedback conversation screen. Setup gets the default conversation from the application's
 * shared feedback agent, fills the message list with a header and an adapter, asks the agent to
 * sync, and attaches the touch and send handlers. If any setup step throws, the error is logged
 * and the activity finishes. The back key and the back handler both close the screen with the same
 * slide-out animation, and the handler hides the keyboard first.
 */
package com.bravoro.hexlink.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.util.LogUtils;
import com.umeng.fb.model.Conversation;

import java.util.regex.Pattern;

public class UserConversationActivity extends BaseActivity {
    EditText messageInput;
    ListView listView;
    Conversation conversation;
    private ConversationAdapter adapter;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        // Window features must be requested before any content view is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation);

        try {
            conversation = HexlinkApplication.feedbackAgent.getDefaultConversation();

            listView = (ListView)findViewById(R.id.message_list);
            TextView headerTextview = (TextView)View.inflate(this, R.layout.conversation_header, null);
            // Passing false keeps the header row from being selectable in the list.
            listView.addHeaderView(headerTextview, null, false);
            // Matches phone-like text such as "400-1234-567": one or more digits, a dash, at least
            // four digits, an optional dash, then more digits.
            Pattern pattern = Pattern.compile("\\d+-\\d{4,}-?\\d+");
            // Each match becomes a link whose target is "tel:" followed by the matched text.
            Linkify.addLinks(headerTextview, pattern, "tel:");

            listView.setOnTouchListener(new ConversationTouchListener(this));
            adapter = new ConversationAdapter(this, this);
            listView.setAdapter(adapter);
            HexlinkApplication.feedbackAgent.sync();

            messageInput = (EditText) findViewById(R.id.message_input);
            findViewById(R.id.send).setOnClickListener(new SendClickListener(this));
       }
        catch (Exception e) {
            LogUtils.log("umeng", e);
            // finish() does not return from onCreate, so the action bar setup below still runs.
            finish();
        }

        initActionBar(R.id.ab_main, null);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            // Called right after finish() so this exit animation replaces the default close
            // transition.
            overridePendingTransition(R.anim.anim_dummy_forever_fast, R.anim.anim_replyconversation_slide_out);
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public final void ClickBack(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
        finish();
        overridePendingTransition(R.anim.anim_dummy_forever_fast, R.anim.anim_replyconversation_slide_out);
    }
}
