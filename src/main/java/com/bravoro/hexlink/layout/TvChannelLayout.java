/*
 * Acts as a TV channel keypad: after inflation each direct child becomes a key that passes its
 * view id to onClickTvChannelButton. The blankSystem flag, set through setIsBlankSystem and false
 * by default, picks one of two send paths. Normally the id maps to a remote-control Button,
 * pressed through the shared SBRC session only while it is connected. In blank-system mode the id
 * maps to an Android KeyEvent code sent through HexlinkController. On both paths an id with no
 * mapping sends nothing.
 */
package com.bravoro.hexlink.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.R;

import bravoro.sbrc.client.Button;

/**
 * 电视频道
 *
 */
public class TvChannelLayout extends RelativeLayout {

	/**
	 * Read on every click, so changing it takes effect on the next key without rewiring listeners.
	 */
	private boolean blankSystem;
	public TvChannelLayout(Context context) {
		super(context);
	}
	
	public TvChannelLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public TvChannelLayout(Context context, AttributeSet attr,int defaultStyle) {
		super(context, attr, defaultStyle);
	}
	
	/**
	 * Each channel button inside this layout sends its key when clicked.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only direct children are wired. Buttons nested inside another group get no listener, and
		// any click listener set earlier on a child is replaced.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickTvChannelButton(v.getId());
				}
			});
		}
	}

	public void setIsBlankSystem(boolean isBlankSystem) {
		blankSystem = isBlankSystem;
	}
	
	/**
	 * TV频道按键控制，空白系统发送按键码
	 */
	public final void onClickTvChannelButton(int id) {
		// Digits 0 to 9 and channel up/down are mapped on both paths, so the two branches must be
		// kept in step when keys are added.
		if (!blankSystem) {
			Button btn = null;
			switch (id) {
			case R.id.control_tv_channel_1:
				btn = Button.k1;
				break;
			case R.id.control_tv_channel_2:
				btn = Button.k2;
				break;
			case R.id.control_tv_channel_3:
				btn = Button.k3;
				break;
			case R.id.control_tv_channel_4:
				btn = Button.k4;
				break;
			case R.id.control_tv_channel_5:
				btn = Button.k5;
				break;
			case R.id.control_tv_channel_6:
				btn = Button.k6;
				break;
			case R.id.control_tv_channel_7:
				btn = Button.k7;
				break;
			case R.id.control_tv_channel_8:
				btn = Button.k8;
				break;
			case R.id.control_tv_channel_9:
				btn = Button.k9;
				break;
			case R.id.control_tv_channel_0:
				btn = Button.k0;
				break;
			case R.id.mode_channel_down:
				btn = Button.kChannelDown;
				break;
			case R.id.mode_channel_up:
				btn = Button.kChannelUp;
				break;
			}
			// An unmapped id leaves btn null. While the session is disconnected the click is
			// dropped, not queued.
			if (btn != null && HexlinkController.getSbrcClient().sbrcSession.isConnected()) {
				HexlinkController.getSbrcClient().sbrcSession.buttonPress(btn);
			}
		} else {
			// Zero is only a starting value: the default case returns, so an unmapped id never
			// reaches sendKeyCode.
			int key = 0;
			switch (id) {
			case R.id.control_tv_channel_1:
				key = KeyEvent.KEYCODE_1;
				break;
			case R.id.control_tv_channel_2:
				key = KeyEvent.KEYCODE_2;
				break;
			case R.id.control_tv_channel_3:
				key = KeyEvent.KEYCODE_3;
				break;
			case R.id.control_tv_channel_4:
				key = KeyEvent.KEYCODE_4;
				break;
			case R.id.control_tv_channel_5:
				key = KeyEvent.KEYCODE_5;
				break;
			case R.id.control_tv_channel_6:
				key = KeyEvent.KEYCODE_6;
				break;
			case R.id.control_tv_channel_7:
				key = KeyEvent.KEYCODE_7;
				break;
			case R.id.control_tv_channel_8:
				key = KeyEvent.KEYCODE_8;
				break;
			case R.id.control_tv_channel_9:
				key = KeyEvent.KEYCODE_9;
				break;
			case R.id.control_tv_channel_0:
				key = KeyEvent.KEYCODE_0;
				break;
			case R.id.mode_channel_down:
				key = KeyEvent.KEYCODE_CHANNEL_DOWN;
				break;
			case R.id.mode_channel_up:
				key = KeyEvent.KEYCODE_CHANNEL_UP;
				break;
			default:
				return;
			}
			HexlinkController.getInstance().sendKeyCode(key);
		}
	}

}
