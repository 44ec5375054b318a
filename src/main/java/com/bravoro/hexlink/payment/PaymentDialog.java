/*
 * Shows the full-screen payment sheet for a PaymentEvent whose value is a PaymentOrderRequest. The
 * user picks one method from a row of CheckedTextViews. On confirm, a PaymentProgressDialog
 * appears, and the chosen PaymentMethodHandler is stored in ScreenConfig.sessionsById and runs
 * createOrder on the network thread. Closing the sheet with the back image reports the result
 * registered in PaymentResultRegistry to the getSbrcClient() client. showResult displays a
 * separate success or failure popup. isPaying is a static flag that show3 sets.
 */
package com.bravoro.hexlink.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.blanksystem.FeatureConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;

import bravoro.sbrc.PaymentOrderRequest;

public final class PaymentDialog {
    /**
     * show3 sets this to true; nothing in this class resets it.
     */
    public static boolean isPaying = false;

    /**
     * 产生一个支付对话框
     */
    public static final Dialog show3(final Activity activity, final PaymentEvent paymentEvent) {
        isPaying = true;

        // The event value must be a PaymentOrderRequest, or the cast throws before any UI is
        // built.
        final PaymentOrderRequest request = (PaymentOrderRequest) paymentEvent.value;
        final int methodId = paymentEvent.methodId;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment);

        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);

        // The window is sized to the full display size, matching the fullscreen theme.
        final int dialogPixelWidth = point.x;
        final int dialogPixelHeight = point.y;

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = dialogPixelWidth;
        lp.height = dialogPixelHeight;
        window.setAttributes(lp);
        // Not cancelable, so the Back key and outside touches don't close it. It closes through
        // the back image or the createOrder error path.
        dialog.setCancelable(false);

        // One progress dialog per sheet, shared by the confirm handler and the sheet's dismiss
        // listener.
        final ProgressDialog progressDialog = new PaymentProgressDialog(activity);

        final TextView subject = (TextView) dialog.findViewById(R.id.payment_subject);
        subject.setText(request.subject());

        final TextView price = (TextView) dialog.findViewById(R.id.payment_price);
        // Shows yuan from cents, e.g. 1999 gives "¥ 19.99".
        price.setText("\u00a5 " + request.priceRmbCents() / 100f);

        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.payment_method_selector);

        // When flagOne is off, the WeChat option is removed before binding, so it can never be
        // selected.
        if (!FeatureConfig.flagOne.enabled) {
            final View weixinView = dialog.findViewById(R.id.method_wechat);
            if (weixinView != null) {
                layout.removeView(weixinView);
            }
        }

        bindMethodSelector(layout, activity);

        final ImageView back = (ImageView) dialog.findViewById(R.id.payment_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the latest result registered for this methodId. A failure sends its code
                // and extra, which PaymentResult defaults to 4 and "". A success sends nothing,
                // because succeed already sent code 0. No result at all sends 4.
                final PaymentResult result = PaymentResultRegistry.find(methodId);
                if (null != result) {
                    if (!result.success) {
                        // 通知失败原因
                        HexlinkController.getSbrcClient().sendPaymentResult(methodId,
                                result.code,
                                result.extra);
                    }
                } else {
                    // 未支付
                    HexlinkController.getSbrcClient().sendPaymentResult(methodId,
                            4,
                            "");
                }
                dialog.dismiss();
            }
        });

        final TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // Stays -1 if nothing is checked, which leaves handler null.
                int selected = -1;

                for (int i = 0; i < layout.getChildCount(); i++) {
                    // Assumes every child of the selector is a CheckedTextView.
                    final CheckedTextView child = (CheckedTextView) layout.getChildAt(i);
                    if (child.isChecked()) {
                        selected = child.getId();
                        break;
                    }
                }

                PaymentMethodHandler handler = null;
                // Only the two method ids create a handler. Any other selection leaves it null,
                // and the network task reports a connection error and code 4.
                switch (selected) {
                    case R.id.method_alipay:
                        handler = new AlipayPayment(activity, methodId);
                        break;
                    case R.id.method_wechat:
                        handler = new WechatPayment(activity, methodId);
                    default:
                }

                // Payment starts only on Wi-Fi; otherwise the progress dialog closes and a failure
                // popup is shown at once.
                if (HexlinkController.isWifiConnected(activity)) {
                    final PaymentMethodHandler handlerCopy = handler;
                    HexlinkController.postNetwork(new Runnable() {
                        @Override
                        public void run() {
                            Logger.error("payment", "run on network thread");
                            // The runnable is on the network thread, so dialog work is sent back
                            // to the UI thread.
                            if (handlerCopy == null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        showResult(activity, false, activity.getString(R.string.error_fail_in_connect_server));
                                    }
                                });
                                HexlinkController.getSbrcClient().sendPaymentResult(methodId,
                                        4,
                                        activity.getResources().getString(R.string.cancel_payment));
                            } else {
                                // The handler is stored under methodId before the order is
                                // created.
                                ScreenConfig.sessionsById.put(methodId, handlerCopy);

                                try {
                                    // Blocks on the order request and then runs the handler's
                                    // doPayment on this same thread.
                                    handlerCopy.createOrder(request, activity.getApplicationContext());
                                } catch (final Exception e) {
                                    Logger.error("payment", "fail in payment:", e);
                                    // On any failure, the sheet closes and fail posts a failed
                                    // result carrying the connection error text.
                                    dialog.dismiss();
                                    final String st = activity.getString(R.string.error_fail_in_connect_server);
                                    if (null != handlerCopy) {
                                        handlerCopy.fail(st);
                                    }
                                }

                                // Runs after createOrder returns. For Alipay the SDK works on its
                                // own thread, so the progress dialog closes before the payment
                                // finishes.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    Logger.error("payment", "on work flow dismiss");
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    showResult(activity, false, activity.getString(R.string.error_fail_in_connect_server));
                }
            }
        });

        // Closing the sheet also closes a progress dialog that is still showing, so it doesn't
        // outlive the sheet.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    Logger.error("payment", "OnDismissListener:");
                    progressDialog.dismiss();
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * 绑定按钮到容器上。
     */
    private static final void bindMethodSelector(final LinearLayout container, final Context context) {
        // Gives every child a click listener so that the children act as a single-choice group.
        for (int i = 0; i < container.getChildCount(); i++) {
            final View view = (CheckedTextView) container.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Selecting WeChat is refused with a toast when that package isn't installed,
                    // and the previous choice stays checked.
                    if (v.getId() == R.id.method_wechat) {
                        if (!WechatPayment.isPackageInstalled(context, "com.tencent.mm")) {
                            Toast.makeText(context, context.getString(R.string.app_is_not_installed), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    if (v instanceof CheckedTextView) {
                        final CheckedTextView checkTextView = (CheckedTextView) v;
                        // Checks the clicked child by id and unchecks all the others.
                        for (int i = 0; i < container.getChildCount(); i++) {
                            final CheckedTextView child = (CheckedTextView) container.getChildAt(i);
                            child.setChecked(child.getId() == checkTextView.getId());
                        }
                    } else {
                        throw new ClassCastException();
                    }
                }
            });
        }
    }

    /***
     * 显示一个支付结果
     */
    public static void showResult(final Activity context, final boolean success, final String extraInformation) {
        // Builds a cancelable popup with a transparent window background. It creates views, so
        // callers run it on the UI thread, as PaymentDialog does through runOnUiThread and click
        // handlers.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_result);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView confirm = (TextView) dialog.findViewById(R.id.payment_result_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });

        final TextView title = (TextView) dialog.findViewById(R.id.payment_result_title);
        final ImageView icon = (ImageView) dialog.findViewById(R.id.payment_result_icon);
        final TextView content = (TextView) dialog.findViewById(R.id.payment_result_content);

        // success chooses the title colour, icon and title text; the content always shows
        // extraInformation.
        if (success) {
            title.setTextColor(context.getResources().getColor(R.color.payment_result_success));
            icon.setImageResource(R.drawable.pop_payment_success);
            title.setText(context.getString(R.string.payment_success));
        } else {
            title.setTextColor(context.getResources().getColor(R.color.payment_result_fail));
            icon.setImageResource(R.drawable.pop_payment_failed);
            title.setText(context.getString(R.string.payment_fail));
        }

        content.setText(extraInformation);

        dialog.show();
    }

}
