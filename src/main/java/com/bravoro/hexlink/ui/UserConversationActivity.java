/*
 * Shows the app's feedback conversation as a chat list and lets the user add replies to it.
 * onCreate fetches the default conversation from the feedback agent, binds it to the list through
 * ReplyAdapter, and syncs it with a listener that refreshes the list when developer replies arrive
 * or user replies are sent. The send button appends the typed text as a user reply, refreshes the
 * list at once and syncs again with the same listener. The adapter reads the conversation's reply
 * list on every call rather than copying it, so a refresh is enough to show new replies.
 */
package com.bravoro.hexlink.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoro.hexlink.HexMain;
import com.bravoro.hexlink.R;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;

public class UserConversationActivity extends Activity {
	Conversation conversation;
	EditText inputView;
	ListView listView;
	private ReplyAdapter replyAdapter;
	Conversation.SyncListener syncListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_conversation_activity);
		try {
			// Any exception during setup, including from the feedback library, is printed and the
			// activity finishes instead of showing a half-built screen.
			conversation = HexMain.feedbackAgent.getDefaultConversation();
			listView = (ListView) findViewById(R.id.conversation_listview);
			View view = View.inflate(this, R.layout.headview_converation, null);
			// The header is added with isSelectable false, so tapping it does not select a list
			// row.
			listView.addHeaderView(view, null, false);
			listView.setOnTouchListener(new ConversationTouchListener(this));
			replyAdapter = new ReplyAdapter(this);
			listView.setAdapter(replyAdapter);
			// Both callbacks only refresh the list; the adapter reads replies straight from the
			// conversation, so no data is copied here.
			syncListener = new Conversation.SyncListener() {
				@Override
				public void onReceiveDevReply(List<DevReply> replyList) {
					replyAdapter.notifyDataSetChanged();
				}

				@Override
				public void onSendUserReply(List<Reply> replyList) {
					replyAdapter.notifyDataSetChanged();
				}
			};
			// The first sync on opening fetches developer replies and sends any replies still
			// pending.
			conversation.sync(syncListener);
			inputView = (EditText) findViewById(R.id.replyContent);
			findViewById(R.id.sendBtn).setOnClickListener(
					new SendReplyClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Only the back key is consumed, closing with the left-to-right slide; any other key reports
	 * unhandled without calling the default handling.
	 */
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 按下后退（返回）键数据
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.slide_pop_in_left,
					R.anim.slide_pop_out_right);
			handled = true;
		}
		return handled;
	}

	// Synchronizes the feedback conversation with the server
	static void syncConversation(UserConversationActivity activity) {
		// Shared by onCreate's flow and the send button so every sync uses the same refreshing
		// listener.
		activity.conversation.sync(activity.syncListener);
	}

	public final void ClickBack(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 从系统服务中获得输入法管理器
		// The keyboard is only hidden when the input manager is available; the activity closes
		// either way.
		if (imm != null) {
			imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);// 隐藏键盘
		}
		finish();
		overridePendingTransition(R.anim.slide_pop_in_left,
				R.anim.slide_pop_out_right);
	}

	final class ReplyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public ReplyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			List<Reply> replyList = conversation.getReplyList();
			// A null reply list counts as no rows instead of failing.
			return replyList == null ? 0 : replyList.size();
		}

		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Holder pattern: the date and content views are looked up once per inflated row and
			// kept in its tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_conversationlist,
						null);
				holder = new ViewHolder();
				holder.dateView = (TextView) convertView
						.findViewById(R.id.item_date);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.replyContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Reply reply = conversation.getReplyList().get(position);
			// Fresh layout params on every bind, because a recycled row may still carry the other
			// side's alignment rule.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Developer replies sit on the left in a left balloon; every other reply is the
			// user's, on the right.
			if (reply instanceof DevReply) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.contentView.setLayoutParams(params);
				holder.contentView
						.setBackgroundResource(R.drawable.middle_balloon_l);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.contentView.setLayoutParams(params);
				holder.contentView
						.setBackgroundResource(R.drawable.middle_balloon_r);
			}

			// Formats the reply time with the device's default date-time style.
			holder.dateView.setText(SimpleDateFormat.getDateTimeInstance()
					.format(reply.getDatetime()));
			holder.contentView.setText(reply.getContent());
			return convertView;
		}

		final class ViewHolder {
			TextView dateView;

			TextView contentView;
		}

	}

	/**
	 * Touching the list puts the keyboard away.
	 */
	static final class ConversationTouchListener implements View.OnTouchListener {
		final UserConversationActivity activity;

		ConversationTouchListener(UserConversationActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Skips hiding when setup failed before inputView was assigned.
			if (imm != null && activity.inputView != null) {
				imm.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
			}
			// Returning false leaves the touch unconsumed, so the list still scrolls.
			return false;
		}
	}

	/**
	 * Adds the typed text to the conversation and syncs it; an empty field sends nothing.
	 */
	static final class SendReplyClickListener implements View.OnClickListener {
		final UserConversationActivity activity;

		SendReplyClickListener(UserConversationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Trimmed first, so "  hi " is sent as "hi" and "   " becomes empty and sends nothing.
			String content = activity.inputView.getText().toString().trim();
			if (content.length() == 0) {
				return;
			}
			// The field is cleared before the reply is added, so the same text cannot be sent
			// twice by a second tap.
			activity.inputView.getEditableText().clear();
			activity.conversation.addUserReply(content);
			// Refreshing before the sync shows the new reply straight away instead of waiting for
			// the sync callback.
			activity.replyAdapter.notifyDataSetChanged();
			syncConversation(activity);
		}
	}
}
