/*
 * Runs one payment session as an activity that shows a series of dialogs over a half-transparent
 * black backdrop. show() swaps the service's client factory for a PaymentClientFactory and starts
 * the miniservices PaymentWindowActivity. Later, performAction stores an action code and sends a
 * package-local broadcast, which the receiver registered in onCreate listens for.
 * performActionInternal then either inflates that action's dialog or clicks the focused control or
 * moves focus. Static fields hold the session state shared by the service side and the activity.
 * destroyWindow ends the session and restores the unwrapped factory.
 */
package bravoro.sbrc.ui.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.PaymentOrderRequest;
import bravoro.sbrc.client.DummyPaymentOrderRequest;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.InternalClientFactory;

public class PaymentWindowActivity extends Activity {

    public static final String kBroadcastAction =
            "bravoro.sbrc.miniservices.PaymentWindowBroadcast";

    // Broadcast actions.
    public static final int kBroadcastActionShowDialogPending = 1;
    public static final int kBroadcastActionShowDialogSuccess = 2;
    public static final int kBroadcastActionShowDialogFailed = 3;
    public static final int kBroadcastActionUserConfirmed = 4;
    public static final int kBroadcastActionShowDialogConfirming = 5;
    public static final int kBroadcastActionShowDialogRetry = 6;
    public static final int kBroadcastActionUserMoveLeft = 7;
    public static final int kBroadcastActionUserMoveRight = 8;

    /**
     * Set by show() and cleared by destroyWindow and onDestroy; while it is true, show() refuses
     * to start a second session.
     */
    private static boolean sIsRunning = false;
    /**
     * The current session's services, or null once destroyWindow has restored the original
     * factory. performAction dereferences it, so it needs an active session.
     */
    private static BaseServiceNative sNatives = null;

    // Sequence numbers.
    static int sPaymentOrderReplyKey = -1;
    /**
     * Set only when the confirmation's reply key matches the tracked order key, which ties the
     * confirmation key to the current order.
     */
    static int sPaymentConfirmReplyKey = -1;

    private FrameLayout mRootView;
    private View mCurrentDialog;
    /**
     * While false, back and closeDialog do nothing, and destroyWindow also reverts the service to
     * its default states.
     */
    private boolean mCanCloseWindow;
    private boolean mIsConfirming = false;

    /**
     * Static so that performAction can set it from the service side before the activity acts on
     * it; show() resets it to pending for each session.
     */
    private static int sAction = kBroadcastActionShowDialogPending;

    private final StringBuilder mPriceString = new StringBuilder();
    private CharSequence mSubjectString;
    private CharSequence mDetailString;


    @Override
    public void onBackPressed() {
        // Back closes only the success or failed dialog. On the confirming dialog it switches to
        // retry, and on any other dialog it is swallowed.
        if (mCanCloseWindow) {
            super.onBackPressed();
        } else if (mIsConfirming) {
            // Going back while confirming offers a retry instead.
            sAction = kBroadcastActionShowDialogRetry;
            performActionInternal();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make the broadcast receiver ready.
        IntentFilter filter = new IntentFilter(kBroadcastAction);
        registerReceiver(mForwardingBroadcastReceiver, filter);

        // Create our dialog host view.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x80000000);
        setContentView(root);

        // Parse passed in query.
        String query = getIntent().getExtras().getString("query");
        // The extras must hold a query string. From it come the subject, the remarks and a price
        // string of the yen sign followed by appendPrice's rendering of the cents value.
        DummyPaymentOrderRequest request;
        request = new DummyPaymentOrderRequest(query);
        mSubjectString = request.subject();
        mDetailString = request.remarks();
        mPriceString.setLength(0);
        mPriceString.append('\u00a5');
        PaymentOrderRequest.appendPrice(mPriceString,
                request.priceRmbCents());

        // Finish applying parameters.
        mCurrentDialog = null;
        mRootView = root;
        mCanCloseWindow = false;

        // Show the dialog for the current action.
        performActionInternal();
    }

    private final void inflateLayout(String name) {
        // Only one dialog child is kept: the old one is removed first, so getChildAt(0) is the
        // newly inflated dialog.
        if (mCurrentDialog != null) {
            mRootView.removeView(mCurrentDialog);
        }
        int layoutId;
        layoutId = getResources().getIdentifier(name,
                "layout", getPackageName());
        getLayoutInflater().inflate(layoutId, mRootView);
        mCurrentDialog = mRootView.getChildAt(0);
        // Cleared on every inflate, so only the confirming case, which sets it again afterwards,
        // leaves it true.
        mIsConfirming = false;
    }

    private final void ensureFocus() {
    }

    void performActionInternal() {
        // Dialog actions replace the layout and decide whether it may close; pending and success
        // also fill the order strings, so those layouts must contain the three placeholder views.
        // The user actions keep the dialog and act on its focused view, and do nothing when no
        // view has focus.
        switch (sAction) {
        case kBroadcastActionShowDialogPending:
            inflateLayout("bravoro_sbrc_payment_pending");
            mCanCloseWindow = false;
            updatePlaceholderStrings();
            break;

        case kBroadcastActionShowDialogSuccess:
            inflateLayout("bravoro_sbrc_payment_successful");
            mCanCloseWindow = true;
            updatePlaceholderStrings();
            break;

        case kBroadcastActionShowDialogConfirming:
            inflateLayout("bravoro_sbrc_payment_confirming");
            mCanCloseWindow = false;
            mIsConfirming = true;
            break;

        case kBroadcastActionShowDialogFailed:
            inflateLayout("bravoro_sbrc_payment_failed");
            mCanCloseWindow = true;
            break;

        case kBroadcastActionShowDialogRetry:
            inflateLayout("bravoro_sbrc_payment_retry");
            mCanCloseWindow = false;
            break;

        case kBroadcastActionUserConfirmed: {
            View focus = mCurrentDialog.findFocus();
            if (focus != null) {
                focus.performClick();
            }
            break;
        }

        case kBroadcastActionUserMoveLeft:
        case kBroadcastActionUserMoveRight: {
            View focus = mCurrentDialog.findFocus();
            if (focus != null) {
                int direction;
                // A left action searches FOCUS_LEFT and a right one FOCUS_RIGHT; focus stays put
                // when nothing lies that way.
                direction = sAction == kBroadcastActionUserMoveLeft
                        ? View.FOCUS_LEFT
                        : View.FOCUS_RIGHT;
                View next = focus.focusSearch(direction);
                if (next != null) {
                    next.requestFocus();
                }
            }
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before destroyWindow, so that call skips unregistering and finish() and only
        // restores the factory if sNatives is still set.
        sIsRunning = false;
        destroyWindow();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground ends the whole session.
        destroyWindow();
    }

    private void updatePlaceholderStrings() {
        final Resources r = getResources();
        final String pkgName = getPackageName();
        int id;

        // Each placeholder id is looked up by name in this package's resources and must be present
        // in the current dialog, or the cast view is null.
        id = r.getIdentifier("bravoro_sbrc_payment_subject", "id", pkgName);
        ((TextView) mCurrentDialog.findViewById(id)).setText(mSubjectString);

        id = r.getIdentifier("bravoro_sbrc_payment_detail", "id", pkgName);
        ((TextView) mCurrentDialog.findViewById(id)).setText(mDetailString);

        id = r.getIdentifier("bravoro_sbrc_payment_price", "id", pkgName);
        ((TextView) mCurrentDialog.findViewById(id)).setText(mPriceString);
    }

    private void destroyWindow() {
        // Guarded by sIsRunning, so the receiver is unregistered and finish() called only while a
        // session is marked running.
        if (sIsRunning) {
            unregisterReceiver(mForwardingBroadcastReceiver);
            finish();
        }
        // The installed factory must still be the PaymentClientFactory from show(), and unwrap
        // returns the original. Default states are reverted only when the session ends on a dialog
        // that may not close, for example stopping during pending or cancelling from retry.
        if (sNatives != null) {
            BaseServiceNative services = sNatives;
            PaymentClientFactory factory;
            factory = (PaymentClientFactory)
                    services.getInternalClientFactory();
            services.setInternalClientFactory(factory.unwrap());
            if (!mCanCloseWindow) {
                services.revertToDefaultStates();
            }
            sNatives = null;
        }
        mCanCloseWindow = false;
        sIsRunning = false;
        mRootView = null;
        mCurrentDialog = null;
        mDetailString = null;
        mSubjectString = null;
    }

    public void closeDialog(View v) {
        if (mCanCloseWindow) {
            destroyWindow();
        }
    }

    /**
     * Reports the cancellation to the service and ends the session; does nothing once sNatives has
     * been cleared.
     */
    public void cancelPaymentConfirm(View v) {
        if (sNatives != null) {
            PaymentClientFactory factory;
            factory = (PaymentClientFactory)
                    sNatives.getInternalClientFactory();
            factory.cancelPaymentConfirm(sNatives);
            destroyWindow();
        }
    }

    /**
     * Requests confirmation again and switches straight to the confirming dialog without sending a
     * broadcast.
     */
    public void retryPaymentConfirm(View v) {
        if (sNatives != null) {
            PaymentClientFactory factory;
            factory = (PaymentClientFactory)
                    sNatives.getInternalClientFactory();
            factory.retryPaymentConfirm(sNatives);
            sAction = kBroadcastActionShowDialogConfirming;
            performActionInternal();
        }
    }

    public static boolean show(BaseServiceNative natives,
            ISbrcServiceCallback callback,
            long deviceIdHi, long deviceIdLo, String query,
            InternalClientFactory original) {
        boolean result;

        // Only one session runs at a time; a call while one is running returns false and leaves
        // that session untouched.
        if (sIsRunning) {
            result = false;
        } else {
            sIsRunning = true;
            sAction = kBroadcastActionShowDialogPending;
            sNatives = natives;

            // The payment factory replaces the current one before the activity starts;
            // destroyWindow later restores the original through unwrap.
            natives.setInternalClientFactory(new PaymentClientFactory(
                    original, callback, deviceIdHi, deviceIdLo, query));
            Context context = natives.getService();
            Intent intent = new Intent(context,
                    bravoro.sbrc.miniservices.PaymentWindowActivity.class);
            // The activity is started from the service context, so it needs a new task; it also
            // stays out of recents and opens without animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra("query", query);
            context.startActivity(intent);
            result = true;
        }

        return result;
    }

    public static boolean isRunning() {
        return sIsRunning;
    }

    /**
     * Records the order reply key, and a later confirmation key is accepted only if its reply key
     * equals this one.
     */
    public static void trackPaymentOrderReplyKey(int replyKey) {
        sPaymentOrderReplyKey = replyKey;
    }

    public static void trackPaymentConfirmReplyKey(
            int replyKey, int confirmKey) {
        if (sPaymentOrderReplyKey == replyKey) {
            sPaymentConfirmReplyKey = confirmKey;
        }
    }

    /**
     * Needs sNatives from show(). The broadcast is limited to this package and carries no extras,
     * so the action travels only in the static sAction.
     */
    public static void performAction(int action) {
        sAction = action;

        Context context = sNatives.getService();
        Intent intent = new Intent(kBroadcastAction);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private final BroadcastReceiver mForwardingBroadcastReceiver;
    {
        // Created in an instance initializer so that it exists before onCreate registers it.
        mForwardingBroadcastReceiver = new PaymentForwardingReceiver(this);
    }
}
