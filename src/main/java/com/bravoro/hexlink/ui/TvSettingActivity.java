package com.bravoro.hexlink.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.AppGlobals;
import com.bravoro.hexlink.AppHelper;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.util.Logger;

/**
 * Shows the five option cells in a grid plus a text field that is sent to the current device when
 * the user finishes.
 */
public class TvSettingActivity extends Activity {
	GridView gridView = null;
	private Context context = null;
	EditText inputView = null;
	/**
	 * Five placeholders fix the grid at five cells, since getCount returns this length. The real
	 * labels are filled in by onCreate after the adapter is set, before the grid builds its rows.
	 */
	String[] optionLabels = { "", "", "", "", "" };

	/** Called when the activity is first created. */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_center_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gridView = (GridView) findViewById(R.id.optionsGrid);
		gridView.setAdapter(new OptionAdapter(this));
		optionLabels[0] = context.getString(R.string.letter_a);
		optionLabels[1] = context.getString(R.string.letter_b);
		optionLabels[2] = context.getString(R.string.letter_c);
		optionLabels[3] = context.getString(R.string.letter_d);
		optionLabels[4] = context.getString(R.string.letter_e);
		gridView.setOnItemClickListener(new OptionClickListener(this));

		inputView = (EditText) findViewById(R.id.input_content);
		if (AppGlobals.currentDevice != null) {
			inputView.setText(AppGlobals.currentDevice.name);
		}
		// Puts the cursor after the prefilled device name.
		inputView.setSelection(inputView.length());
		inputView.addTextChangedListener(new InputTextWatcher(this));
	}

	// Resets the icon and text color of every option cell
	static void resetOptionViews(TvSettingActivity activity) {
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

		AppHelper.hideKeyboard(this, inputView);
		closeActivity();

	}

	public final void doFinish(View view) {
		AppHelper.hideKeyboard(this, inputView);
		inputView = (EditText) findViewById(R.id.input_content);
		if (inputView == null) {
			Toast toast = Toast.makeText(context,
					context.getString(R.string.toast_network_wrong),
					Toast.LENGTH_SHORT);
			toast.show();
			finish();
			return;
		}

		// Newlines become spaces, so the text is always sent as a single line.
		String content = inputView.getText().toString().replace("\n", " ");
		// An empty field closes the screen without sending anything.
		if ("".equals(content)) {
			closeActivity();
			return;
		}
		AppHelper tvRef = AppHelper.getInstance();
		tvRef.sendText(content);
		closeActivity();
	}

	/**
	 * 关闭activity
	 * 
	 */
	private void closeActivity() {
		finish();
		// Called right after finish so this pair of animations replaces the default exit
		// animation.
		overridePendingTransition(R.anim.slide_pop_in, R.anim.slide_pop_out);
	}

	public final void doClearInput(View view) {

		if (inputView != null) {
			inputView.setText("");
		}
	}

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

		public final Object getItem(int position) {
			return null;
		}

		public final long getItemId(int position) {
			return 0;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View newView;
			// A recycled row is returned unchanged. The label and tag are set only when a row is
			// first inflated.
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
}
