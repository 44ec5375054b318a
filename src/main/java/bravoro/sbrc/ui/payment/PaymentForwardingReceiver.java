package bravoro.sbrc.ui.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies each payment window broadcast to the activity; the action itself is read from the
 * activity's static state.
 */
final class PaymentForwardingReceiver extends BroadcastReceiver {
    private final PaymentWindowActivity mActivity;

    PaymentForwardingReceiver(PaymentWindowActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.performActionInternal();
    }
}
