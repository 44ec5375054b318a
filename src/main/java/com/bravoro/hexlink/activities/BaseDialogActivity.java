/*
 * Base activity that turns EventBus events into dialogs and screens: SSL error prompts, share
 * dialogs, a text-input dialog for remote input requests, prompts for a missing device connection
 * or missing plugins, a numeric fast-install prompt, and plain activity launches. Events are
 * handled only while the activity is in the foreground, since it registers in onResume and
 * unregisters in onPause. The input dialog is kept in currentDialog so that a newer request or a
 * THIRD mode event can close it. The two support AlertDialogs are tracked so that connection and
 * plugin prompts do not stack on each other.
 */
package com.bravoro.hexlink.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig.ScreenMetrics;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.devicedetail.CancelClickListener;
import com.bravoro.hexlink.devicedetail.CloseClickListener;
import com.bravoro.hexlink.devicedetail.ConfirmClickListener;
import com.bravoro.hexlink.devicedetail.DismissClickListener;
import com.bravoro.hexlink.devicedetail.FastInstallDialog.CallbackHolder;
import com.bravoro.hexlink.devicedetail.FastInstallDialog.InputCallback;
import com.bravoro.hexlink.devicedetail.FastInstallOkListener;
import com.bravoro.hexlink.devicedetail.InputTextWatcher;
import com.bravoro.hexlink.devicedetail.SoftInputFocusListener;
import com.bravoro.hexlink.jsbridge.InterceptingWebViewClient.SslErrorEvent;
import com.bravoro.hexlink.model.AppInfoRecord;
import com.bravoro.hexlink.model.ModeHolder;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.share.ShareDialog;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.widget.PressAlphaTouchListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialogActivity extends AppCompatActivity {
    /**
     * Input dialog from the latest SECOND mode event, or null; it is set to null whenever this
     * class dismisses it.
     */
    protected Dialog currentDialog = null;
    protected final HexlinkController deviceManager = HexlinkController.getInstance();

    /**
     * Built on the first CONNECT request and reused after that; whether it or pluginRequiredDialog
     * is showing decides if a new prompt may appear.
     */
    private android.support.v7.app.AlertDialog deviceNotFoundDialog = null;
    private android.support.v7.app.AlertDialog pluginRequiredDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, so the title bar is removed before any content view is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus throws if an object registers twice, so registration is checked first; the
        // matching unregister in onPause stops delivery while paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Helper for other subscriber objects; unregistering only when registered avoids an EventBus
     * exception for objects that never registered.
     */
    protected static void unregisterFromEventBus(Object o) {
        if (EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().unregister(o);
        }
    }

    /**
     * A null listener falls back to a default PressAlphaTouchListener; an id with no view in the
     * current layout throws instead of failing silently.
     */
    public final void setTouchListener(int id, PressAlphaTouchListener listener) {
        final View view = findViewById(id);
        if (view != null) {
            view.setOnTouchListener(listener != null ? listener : new PressAlphaTouchListener());
        } else {
            throw new RuntimeException("resource id not found");
        }
    }

    public void onClickBack(View ignored) {
        finish();
    }

    /**
     * REORDER_TO_FRONT brings an existing SingleWebViewActivity forward instead of stacking
     * another one, and the page slides in from below.
     */
    public final void openFaqPage(String url) {
        Intent intent = new Intent(this, SingleWebViewActivity.class);
        intent.putExtra("EXTRA_START_URL", url);
        intent.putExtra("EXTRA_TITLE_RESOURCE_ID", R.string.cfg_faq);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_down, 0);
    }

    /**
     * True when either prompt is on screen; a dialog that was never built counts as not showing.
     */
    private boolean isDialogShowing() {
        return (deviceNotFoundDialog != null && deviceNotFoundDialog.isShowing())
                | (pluginRequiredDialog != null && pluginRequiredDialog.isShowing());
    }

    /**
     * Passes the user's choice to event.handler: proceed on continue, cancel on cancel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedSslError(final SslErrorEvent event) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.error_ssl_cert_invalid);
        builder.setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                event.handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                event.handler.cancel();
            }
        });
        builder.create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModeHolder holder) {

        // FIRST shows a share dialog, SECOND opens the text-input dialog, THIRD closes it, and any
        // other mode is ignored.
        switch (holder.kind) {
            case ModeHolder.Mode.FIRST:
                try {
                    // holder.value must be a JSON string here; a parse failure is logged and no
                    // share dialog appears.
                    JSONObject jsonShareData = new JSONObject((String) holder.value);
                    new ShareDialog(this, jsonShareData).show(this);
                } catch (JSONException e) {
                    Logger.error(e);
                }
                break;

            case ModeHolder.Mode.SECOND:

                // Closes any earlier input dialog first, so at most one is on screen.
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }

                AppInfoRecord data = (AppInfoRecord) holder.value;
                final Dialog dialog;

                // A request with no data leaves dialog null, so nothing is shown and currentDialog
                // ends up null.
                if (data == null) {
                    Logger.error("ime", "fail in createInputDialog! imeData = null");
                    dialog = null;
                } else {
                    int requestKind = data.replyKey;
                    int imeType = data.inputType;
                    int imeOptions = data.imeOptions;
                    String hintText = data.hint;
                    String initialValue = data.text;

                    final InputTextWatcher watcher = new InputTextWatcher(requestKind);
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Width is 90% of the screen's short side, for example 972 px when shortSide
                    // is 1080; the height comes from a dimension resource.
                    dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.detail_ime, null),
                            new ViewGroup.LayoutParams((int) (ScreenMetrics.shortSide * 0.90f),
                                    getResources().getDimensionPixelSize(R.dimen.ime_input_dialog_height)));
                    // Not cancelable, so back presses and outside touches do not close it; only
                    // its buttons or a later event do.
                    dialog.setCancelable(false);
                    dialog.findViewById(R.id.input_finish).setOnClickListener(new CloseClickListener(dialog));
                    EditText imeInput = (EditText) dialog.findViewById(R.id.ime_input);
                    imeInput.addTextChangedListener(watcher);
                    imeInput.setOnFocusChangeListener(new SoftInputFocusListener((dialog)));
                    // Focus is requested after the focus listener is attached, so the listener
                    // sees this first focus change.
                    imeInput.requestFocus();
                    // Replaces the CloseClickListener set just above, so the finish button ends up
                    // running ConfirmClickListener with the request kind.
                    dialog.findViewById(R.id.input_finish).setOnClickListener(new ConfirmClickListener(requestKind, dialog));
                    dialog.findViewById(R.id.input_cancel).setOnClickListener(new DismissClickListener(dialog));

                    // Same view as imeInput; the request's input type, hint, text and IME options
                    // are applied to it.
                    final EditText editText = (EditText) dialog.findViewById(R.id.ime_input);
                    editText.setInputType(imeType);
                    editText.setHint(hintText);
                    editText.setText(initialValue);
                    editText.setImeOptions(imeOptions);
                    // Puts the cursor after the initial text, for example at 3 for "abc"; the
                    // check also avoids calling length() on null.
                    if (!TextUtils.isEmpty(initialValue)) {
                        editText.setSelection(initialValue.length());
                    }
                }

                currentDialog = dialog;

                if (currentDialog != null) {
                    currentDialog.show();
                    AnalyticsReporter.sendScreen("V2ShowInputText");
                }
                break;
            case ModeHolder.Mode.THIRD:
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                break;
            default:
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HexlinkController.ConnectRequestEvent event) {
        switch (event.type) {
            case HexlinkController.ConnectRequestEvent.RequestType.CONNECT: {
                // While either prompt is showing, further CONNECT and APPS requests are dropped.
                if (!isDialogShowing()) {
                    if (null == deviceNotFoundDialog) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setTitle(R.string.disconnected);
                        builder.setMessage(R.string.recommend_exception_no_device);
                        builder.setPositiveButton(R.string.i_see, new ConnectConfirmListener(this));
                        builder.setNegativeButton(R.string.recommend_exception_no_device_faq,
                                new FaqClickListener(this));
                        deviceNotFoundDialog = builder.create();
                    }
                    deviceNotFoundDialog.show();
                }
                break;
            }
            case HexlinkController.ConnectRequestEvent.RequestType.APPS: {
                String[] packageIds = event.args;//could be null
                if (!isDialogShowing()) {
                    ArrayList<MarketApp> missingApps = new ArrayList<>();

                    // Only ids known to MarketAppRegistry whose package is not installed are
                    // collected; unknown ids are skipped.
                    if (packageIds != null) {
                        for (String packageId : packageIds) {
                            // findMarketApp
                            MarketApp app = MarketAppRegistry.get(packageId);
                            //getting packageName to find installed App
                            if (app != null) {
                                if (AppRegistry.getInstance().findInstalledApp(app.packageName) == null) {
                                    missingApps.add(app);
                                }
                            }

                        }
                    }

                    // Joins display names with ", ", so apps A, B and C become "A, B, C"; with no
                    // missing apps the string stays empty.
                    StringBuilder formatedNames = new StringBuilder("");
                    for (int i = 0; i < missingApps.size(); i++) {
                        formatedNames.append(missingApps.get(i).displayName);
                        if (i != missingApps.size() - 1) {
                            formatedNames.append(", ");
                        }
                    }
                    String message = getString(R.string.plugin_required, formatedNames.toString());

                    // Rebuilt on every request because the message depends on which apps are
                    // missing; the install button receives that same list.
                    pluginRequiredDialog = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setNegativeButton(R.string.cancel, new CancelPluginListener(this)).
                            setPositiveButton(R.string.install, new DownloadPluginListener(this, missingApps)).create();

                    pluginRequiredDialog.show();
                }

                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallbackHolder holder) {
        // A null callback shows nothing.
        final InputCallback cb = holder.callback;
        if (cb != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.fast_install_mi_touping_title);
            // Null listeners only create the buttons; their real listeners are attached after
            // show(), because getButton returns null before that. A View listener also keeps a
            // wrong entry from closing the dialog automatically.
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(false);
            final AlertDialog dlg = builder.create();
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 30 above and 10 below the number field.
            linearParams.setMargins(0, 30, 0, 10);
            final EditText editText = new EditText(this);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            container.addView(editText, linearParams);
            dlg.setView(container);
            dlg.show();
            // FastInstallOkListener gets the field, callback and dialog, so it can read the number
            // and close the dialog itself.
            dlg.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new FastInstallOkListener(editText, this, cb, dlg));
            dlg.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(dlg));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntentHolder holder) {
        // Lets any code without an activity context launch an intent through the foreground
        // activity.
        startActivity(holder.intent);
    }
}
