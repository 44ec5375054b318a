/*
 * Lets the user rename the current TV: the name field starts with the current device's name, and a
 * grid of five preset labels can fill it with one tap. Confirming sends the text to the TV over
 * the SBRC session and also stores it on the device entry. The grid, the input field and the label
 * array are activity fields that the nested listeners reach through the activity reference they
 * are given. Tapping a preset writes its label into the field, which fires the text watcher to
 * reset every cell, and only then colours the tapped cell. Back key, back button and confirm all
 * close with the same slide animation.
 */
package com.bravoro.hexlink.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.sbrc.HexlinkSbrcClient;

public class TvSettingActivity extends Activity {
	GridView gridView = null;
	private Context context = null;
	EditText inputView = null;
	/**
	 * Five slots, filled from string resources in onCreate; the array length is what getCount
	 * reports, so it fixes the number of grid cells.
	 */
	String[] optionLabels = { "", "", "", "", "" };

	/** Called when the activity is first created. */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_center_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gridView = (GridView) findViewById(R.id.optionsGrid);
		// The adapter reads optionLabels only when the grid builds its cells during layout, which
		// comes after the lines below have filled the array.
		gridView.setAdapter(new OptionAdapter(this));
		optionLabels[0] = context.getString(R.string.letter_a);
		optionLabels[1] = context.getString(R.string.letter_b);
		optionLabels[2] = context.getString(R.string.letter_c);
		optionLabels[3] = context.getString(R.string.letter_d);
		optionLabels[4] = context.getString(R.string.letter_e);
		gridView.setOnItemClickListener(new OptionClickListener(this));

		inputView = (EditText) findViewById(R.id.input_content);
		// Without a current device the field simply starts empty.
		if (HexlinkController.getInstance().currentDevice != null) {
			inputView.setText(HexlinkController.getInstance().currentDevice.name);
		}
		// Puts the caret after the prefilled name so typing continues from its end.
		inputView.setSelection(inputView.length());
		// The watcher is attached after the initial setText, so prefilling the name does not
		// trigger a reset of the option cells.
		inputView.addTextChangedListener(new InputTextWatcher(this));
	}

	// Resets the icon and text color of every option cell
	static void resetOptionViews(TvSettingActivity activity) {
		// Walks only the grid's current child views; a null child ends the walk after logging,
		// leaving any later cells unchanged.
		for (int i = 0; i < activity.gridView.getChildCount(); i++) {
			View child = activity.gridView.getChildAt(i);
			if (child == null) {
				Logger.debug("hexlink", "Text Status changed failed");
				break;
			}
			((ImageView) child.findViewById(R.id.option_icon))
					.setImageResource(R.drawable.option_normal);
			((TextView) child.findViewById(R.id.option_label))
					.setTextColor(Color.BLACK);
		}
	}

	public final void ClickBack(View view) {

		// Hides the keyboard bound to the name field before the activity closes.
		hideKeyboard(this, inputView);
		closeActivity();

	}

	public final void doFinish(View view) {
		hideKeyboard(this, inputView);
		// Looks the field up again; if it is missing, a toast is shown and the activity finishes
		// without the slide animation.
		inputView = (EditText) findViewById(R.id.input_content);
		if (inputView == null) {
			Toast toast = Toast.makeText(context,
					context.getString(R.string.toast_network_wrong),
					Toast.LENGTH_SHORT);
			toast.show();
			finish();
			return;
		}

		// Newlines become spaces so the name stays on one line, e.g. "Living\nRoom" is sent as
		// "Living Room".
		String content = inputView.getText().toString().replace("\n", " ");
		// Only an exactly empty string skips the rename; text of just spaces is still sent as the
		// new name.
		if ("".equals(content)) {
			closeActivity();
			return;
		}
		// The TV is renamed over SBRC and the device entry takes the new name.
		HexlinkSbrcClient tvRef = HexlinkController.getSbrcClient().sbrcSession;
		tvRef.setServerName(content);
		TvDevice device = HexlinkController.getInstance().currentDevice;
		// The SBRC rename is sent even when no device entry is current; only the local name update
		// is skipped then.
		if (device != null) {
			device.setName(content);
		}
		closeActivity();
	}

	/**
	 * Uses the given view's window token, so the view must be attached to a window for the
	 * keyboard to be hidden.
	 */
	static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 关闭activity
	 * 
	 */
	private void closeActivity() {
		// overridePendingTransition has to follow finish() so the slide applies to this exit.
		finish();
		overridePendingTransition(R.anim.slide_pop_in, R.anim.slide_pop_out);
	}

	public final void doClearInput(View view) {

		// Clearing the text fires the watcher, so every option cell is reset to its normal look as
		// well.
		if (inputView != null) {
			inputView.setText("");
		}
	}

	/**
	 * Back closes with the slide animation and is consumed; every other key goes to the default
	 * handling.
	 */
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 按下后退（返回）键数据
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeActivity();
			handled = true;
		} else {
			// 其它
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public final class OptionAdapter extends BaseAdapter {

		private Context context;

		public OptionAdapter(Context context) {
			this.context = context;
		}

		public final int getCount() {
			return optionLabels.length;
		}

		/**
		 * No item objects or ids are exposed; the click listener works from the position alone.
		 */
		public final Object getItem(int position) {
			return null;
		}

		public final long getItemId(int position) {
			return 0;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View newView;
			// A recycled view is returned as it is, keeping the label it was first inflated with.
			if (convertView != null) {
				newView = convertView;
			} else {
				View inflater = View.inflate(context,
						R.layout.option_row, null);
				TextView optionLabel = (TextView) inflater
						.findViewById(R.id.option_label);
				optionLabel.setText(optionLabels[position]);
				newView = inflater;
				inflater.setTag(optionLabels[position]);
			}
			return newView;
		}

	}

	/**
	 * A picked option lights up and its label becomes the name in the input field.
	 */
	static final class OptionClickListener implements AdapterView.OnItemClickListener {
		final TvSettingActivity activity;

		OptionClickListener(TvSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Setting the text first triggers the watcher's reset of all cells; colouring the
			// tapped label afterwards keeps that reset from undoing the blue.
			activity.inputView.setText(activity.optionLabels[position]);
			activity.inputView.setSelection(activity.inputView.length());
			((TextView) view.findViewById(R.id.option_label)).setTextColor(Color.BLUE);
		}
	}

	/**
	 * Typing clears the picked option, since the name no longer is that option.
	 */
	static final class InputTextWatcher implements TextWatcher {
		final TvSettingActivity activity;

		InputTextWatcher(TvSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit, including the setText from an option tap, so all visible cells
			// go back to the normal icon and black text.
			resetOptionViews(activity);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
