/*
 * A non-cancelable, indeterminate progress dialog shown while a payment starts. Each time it is
 * shown, it schedules a check 8000 ms later that dismisses it and shows a timeout toast if it is
 * still showing.
 */
package com.bravoro.hexlink.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;

public final class PaymentProgressDialog extends ProgressDialog {
    /**
     * Lets the delayed runnable refer to the dialog, where this would mean the runnable.
     */
    final PaymentProgressDialog self = this;

    public PaymentProgressDialog(final Activity activity) {
        super(activity);
        setIndeterminate(true);
        setMessage(activity.getString(R.string.payment_redirecting));
        setCancelable(false);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Logger.error("payment", "progressDialog onShow");
                HexlinkController.postBackgroundDelayed(new Runnable() {
                    public void run() {
                        // isShowing skips the timeout when the payment flow has already dismissed
                        // the dialog.
                        if (self.isShowing()) {
                            self.dismiss();
                            Toast.makeText(activity, R.string.error_connection_timeout, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 8000L);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                Logger.error("payment", "progressDialog onDismiss");
            }
        });
    }
}
