/*
 * Shows a translucent dialog under the title bar where the user picks one of three control modes
 * from a horizontal list, with screenshot, power and, for connected devices whose brand equals 2,
 * input-source buttons. onCreateDialog builds the dialog, fills the list and wires the buttons,
 * and onCreateView then positions the window. Every click works through the shared
 * HexlinkController singleton and dismisses the dialog once its action goes ahead. The fragment is
 * registered on the default EventBus from view creation until pause, so a ScreenshotResult can
 * restore the screenshot button that was dimmed when a capture started.
 */
package com.bravoro.hexlink.devicedetail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.home.ControlMode;
import com.bravoro.hexlink.support.ScreenshotSaver;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.widget.PressAlphaTouchListener;
import com.bravoro.hexlink.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModeSelectorDialog extends DialogFragment {

    /**
     * Singleton read once when the fragment is constructed and used by every click handler,
     * including those in ModeAdapter.
     */
    HexlinkController controller = HexlinkController.getInstance();
    /**
     * Kept as a field because onEventMainThread resets its alpha after the click handler dimmed
     * it.
     */
    View screenshotButton;
    /**
     * Right-hand gap in pixels between list items, read in onCreateDialog and passed to
     * ItemSpacingDecoration.
     */
    private int itemPadding = 0;
    /**
     * Text color for modes that are not the current control mode.
     */
    private int lightTextColor;
    /**
     * Text color for the current control mode, drawn over the blue rounded background.
     */
    private int deepTextColor;
    private RecyclerView modeList;
    private ModeAdapter modeAdapter;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        itemPadding = getResources().getDimensionPixelOffset(R.dimen.mode_selector_item_padding);
        lightTextColor = getResources().getColor(R.color.text_in_light_bg);
        deepTextColor = getResources().getColor(R.color.text_in_deep_bg);
        Dialog dialog = new Dialog(getActivity(), R.style.TranslucentDialog);
        dialog.setContentView(R.layout.mode_selector_layout);
        modeList = (RecyclerView) dialog.findViewById(R.id.mode_selector_layout);
        modeList.setNestedScrollingEnabled(false);
        // Not fixed size, so together with the wrap-content layout manager the list can resize to
        // fit its items.
        modeList.setHasFixedSize(false);
        modeList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        modeList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        modeAdapter = new ModeAdapter(getActivity());
        modeList.setAdapter(modeAdapter);
        modeList.addItemDecoration(new ItemSpacingDecoration(itemPadding));

        screenshotButton = dialog.findViewById(R.id.action_screenshot);
        screenshotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the connection check fails, the click does nothing further.
                boolean ready = controller.ensureConnected(true);
                if (ready) {
                    // A capture goes ahead only if the current device is connected or the blank
                    // system is available. The button is dimmed to half opacity here and stays
                    // dimmed until a ScreenshotResult event arrives.
                    if (controller.currentDevice.connected || HexlinkController.getBlankSystem().isAvailable()) {
                        screenshotButton.setAlpha(0.5f);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                // A capture already in progress is not started again; the button stays dimmed
                // until that capture's result arrives.
                if (ScreenshotSaver.isCapturing()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.tv_screenshot_start, Toast.LENGTH_SHORT)
                        .show();
                // The capture runs after the dialog closes; its result reaches onEventMainThread
                // only while this fragment is still registered.
                HexlinkController.takeScreenshot();
                dismiss();
                AnalyticsReporter.sendEvent("V2ClickScreenShot", "ClickScreenshot");
            }
        });
        screenshotButton.setOnTouchListener(new PressAlphaTouchListener(0.4f));
        View powerOffButton = dialog.findViewById(R.id.action_power_off);
        powerOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The power key is sent and the dialog closed only when the connection check
                // passes, but the analytics screen below is reported on every click.
                if (controller.ensureConnected(true)) {
                    controller.sendKeyCode(KeyEvent.KEYCODE_POWER);
                    dismiss();
                }
                AnalyticsReporter.sendScreen("V2ClickShutdown");
            }
        });
        powerOffButton.setOnTouchListener(new PressAlphaTouchListener(0.4f));
        View outputSourceButton = dialog.findViewById(R.id.action_output_source);
        // The button is shown only for a connected device whose brand equals 2. The null
        // check comes first because currentDevice may be null here.
        boolean isVenderLeTv = controller.currentDevice != null
                && controller.currentDevice.connected
                && controller.currentDevice.brand == 2;
        if (isVenderLeTv) {
            outputSourceButton.setVisibility(View.VISIBLE);
            outputSourceButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // No connection check is made here; the button is only visible when the device
                    // was connected at the moment the dialog was built.
                    controller.sendKeyCode(KeyEvent.KEYCODE_TV_INPUT);
                    dismiss();
                }
            });
        } else {
            outputSourceButton.setVisibility(View.GONE);
        }
        // The touch listener is attached even when the button is GONE, so it is in place whenever
        // the button is visible.
        outputSourceButton.setOnTouchListener(new PressAlphaTouchListener(0.4f));
        // Back presses and taps outside the window both dismiss the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = getResources().getDimensionPixelOffset(R.dimen.fixed_title_bar);
        window.setAttributes(attributes);
        // Registration happens here as well as in onResume; the isRegistered guard matters because
        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The content was already set on the Dialog in onCreateDialog, so no view is inflated
        // here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means a ScreenshotResult posted while paused is not received, and
        // the button keeps its dimmed alpha.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // If a fragment with the same tag is already attached, the call is ignored, so repeated
        // taps never stack two selectors.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * Delivered on the main thread. The result's content is not inspected, so any result restores
     * full opacity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScreenshotSaver.ScreenshotResult result) {
        screenshotButton.setAlpha(1f);
    }

    /**
     * Lists a fixed set of modes in the order TOUCH, TOUCH_WITH_BUTTON, DPAD, and the adapter
     * position is the index into that list.
     */
    final class ModeAdapter extends RecyclerView.Adapter {

        private final ArrayList<ControlMode> modes = new ArrayList<ControlMode>();
        private final LayoutInflater inflater;

        ModeAdapter(Activity activity) {
            this.inflater = LayoutInflater.from(activity);
            modes.clear();
            modes.add(ControlMode.TOUCH);
            modes.add(ControlMode.TOUCH_WITH_BUTTON);
            modes.add(ControlMode.DPAD);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModeViewHolder(inflater.inflate(R.layout.item_mode_selector, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ModeViewHolder modeHolder = (ModeViewHolder) holder;
            final ControlMode mode = modes.get(position);
            // A null entry leaves the recycled row exactly as it was last bound.
            if (mode != null) {
                modeHolder.nameView.setText(mode.titleRes);
                modeHolder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        boolean shouldClose = true;
                        // Only TOUCH depends on checkAppsInstalled returning true for the listed
                        // package. When it returns false, the mode is not changed and the dialog
                        // stays open; the other two modes always apply.
                        if (mode == ControlMode.TOUCH) {
                            shouldClose = controller.checkAppsInstalled(true,
                                    new String[]{"bravoro.sbrc.services"});
                        }
                        if (shouldClose) {
                            AnalyticsReporter.sendEvent("V2ControlMode",
                                    "ChooseMode:" + String.valueOf(mode));
                            // The dialog closes right after the mode is set, so the highlight is
                            // never redrawn for the new mode.
                            controller.setControlMode(mode);
                            ModeSelectorDialog.this.dismiss();
                        }
                    }
                });
                modeHolder.rootView.setOnTouchListener(new PressAlphaTouchListener(0.4f));
                modeHolder.previewView.setImageResource(mode.iconRes);
                // Each bind sets both background and text color because holders are recycled.
                // Passing 0 to setBackgroundResource removes the blue background left over from a
                // previously selected row.
                int textColor = lightTextColor;
                int bgRes = 0;
                // The highlight compares against the controller's mode at bind time, so exactly
                // the row equal to controlMode gets the blue background and deep text.
                if (HexlinkController.getInstance().controlMode == mode) {
                    bgRes = R.drawable.bg_round_large_corner_blue;
                    textColor = deepTextColor;
                }
                modeHolder.nameView.setBackgroundResource(bgRes);
                modeHolder.nameView.setTextColor(textColor);
            }
        }

        @Override
        public final int getItemCount() {
            return modes.size();
        }

        /**
         * Contains views of mode.
         */
        public final class ModeViewHolder extends RecyclerView.ViewHolder {

            final View rootView;
            final TextView nameView;
            final ImageView previewView;

            /**
             * Looks up the name and preview views once, so onBindViewHolder does not repeat
             * findViewById.
             */
            public ModeViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                nameView = (TextView) itemView.findViewById(R.id.mode_selector_mode_name);
                previewView = (ImageView) itemView.findViewById(R.id.mode_selector_mode_preview);
            }
        }
    }

    /**
     * Adds spacing to the right of each item except the last. With three modes and spacing 10,
     * positions 0 and 1 each get a 10-pixel right offset and position 2 gets none, which adds 20
     * pixels to the row.
     */
    public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.right = spacing;
            }
        }
    }
}
