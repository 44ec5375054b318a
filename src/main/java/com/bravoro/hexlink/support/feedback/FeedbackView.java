/*
 * Adds a self-check title bar to a third-party hybrid feedback activity and connects it to
 * DiagnosticReporter. Hook is an activity-lifecycle callback that builds a FeedbackView when that
 * activity starts without the button present. The constructor finds the page's hybrid web view and
 * inflates the title bar into the content root. Tapping the button collects a report in the
 * background and asks whether to send it. On confirmation it uploads the report and passes a
 * message with the returned id and URL to the page's WKIT.Chat.sendMsg JavaScript function; a
 * failed upload shows a toast. Callbacks arrive on background threads and reach the UI through
 * runOnUi.
 */
package com.bravoro.hexlink.support.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.windvane.CustomHybirdActivity;
import com.alibaba.sdk.android.feedback.xblink.webview.XBHybridWebView;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackView {

    private final CustomHybirdActivity activity;

    public FeedbackView(final CustomHybirdActivity activity) {
        this.activity = activity;
        // android.R.id.content is the container that holds the activity's layout, and the title
        // bar is added to it as well.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Runs before the inflate below, so only the page's existing views are searched.
        this.findWebView(contentView);
        // Passing contentView as the root attaches the layout to it and returns contentView
        // itself, so fb is the content root and the lookup below searches the whole page.
        View fb = activity.getLayoutInflater().inflate(
                R.layout.compound_feedback_titlebar, contentView);
        TextView check = (TextView) fb.findViewById(R.id.feedback_check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the reporter is a singleton, a tap during a running collection is
                // ignored by collectReport, but the "collecting" toast below still appears.
                final DiagnosticReporter reporter = DiagnosticReporter.getInstance();
                reporter.collectReport(new DiagnosticReporter.CollectCallback() {
                    @Override
                    public void onCollected(final ReportCollection collection) {
                        // onCollected runs on the reporter's worker thread; the dialog is only
                        // built here and is shown later through runOnUi.
                        final AlertDialog.Builder builder =
                                new AlertDialog.Builder(activity, R.style.AppTheme_PopupDialog);
                        builder.setTitle(R.string.self_check_report_ask_upload);
                        builder.setMessage(R.string.self_check_report_ask_upload_reason);
                        builder.setNegativeButton(
                                R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do nothing
                                    }
                                }
                        );
                        builder.setPositiveButton(
                                R.string.send, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Called from the dialog click on the UI thread; the file
                                        // reading and the network work happen on OkHttp's threads.
                                        reporter.reportCollection(
                                                collection,
                                                new DiagnosticReporter.ReportCallback() {
                                                    @Override
                                                    public void onSuccess(FeedbackResult result) {
                                                        // The string resource takes the id and the full URL
                                                        // as its two format arguments, in that order.
                                                        final String msg = activity.getString(
                                                                R.string.self_check_report_feedback_msg,
                                                                result.ticketId,
                                                                result.fullUrl);

                                                        if (webView != null) {
                                                            // onSuccess runs on an OkHttp thread, and WebView
                                                            // calls must come from the UI thread, so loadUrl is
                                                            // posted.
                                                            runOnUi(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    JSONObject param = new JSONObject();
                                                                    try {
                                                                        param.put("msg", msg);
                                                                        param.put("val", "values");
                                                                    } catch (JSONException e) {
                                                                        Logger.error("send to alibaichuan exception", e);
                                                                    }
                                                                    // param.toString() gives a JSON object literal such
                                                                    // as {"msg":"...","val":"values"}, placed directly
                                                                    // as the JavaScript argument; JSON escaping keeps
                                                                    // quotes inside msg from ending the string early.
                                                                    String url = String.format("javascript: WKIT.Chat.sendMsg(%s);", param.toString());
                                                                    webView.loadUrl(url);
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {
                                                        // Upload errors are logged, and the user is told so
                                                        // that they can try again.
                                                        Logger.error(e);
                                                        runOnUi(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(activity.getApplicationContext(),
                                                                        R.string.exception_network_error,
                                                                        Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }
                                                }
                                        );
                                    }
                                }
                        );
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // The upload prompt is skipped if the user has already left this
                                // screen while the report was being collected.
                                if (!activity.isFinishing()) {
                                    builder.create().show();
                                }
                            }
                        });
                    }
                });
                // Shown at once on the UI thread while the collection continues in the background.
                Toast.makeText(activity, R.string.self_check_report_collecting_report, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registered by the application: gives the feedback screen its self-check title bar once its
     * content is there.
     */
    public static final class Hook implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // onActivityStarted fires on every start, including a return from the background, so
            // checking for the existing feedback_check view stops a second title bar from being
            // added. The new FeedbackView is not stored; the click listener it registers keeps it
            // reachable.
            if (activity instanceof CustomHybirdActivity && activity.findViewById(R.id.feedback_check) == null) {
                new FeedbackView((CustomHybirdActivity) activity);
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * Every background callback sends its UI work through here.
     */
    final void runOnUi(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Set by findWebView during construction; it stays null if the page has no hybrid web view at
     * that moment, and then no message is sent after a successful upload.
     */
    XBHybridWebView webView;

    /**
     * Walks the view tree depth first. If there are several matching web views, the last one
     * visited overwrites the earlier ones.
     */
    private final void findWebView(View v) {
        if (v instanceof XBHybridWebView) {
            webView = (XBHybridWebView) v;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findWebView(((ViewGroup) v).getChildAt(i));
            }
        }
    }

}
