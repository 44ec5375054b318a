/*
 * Proxy factory for one payment session. It holds the callback, the device id halves and the order
 * query given to PaymentWindowActivity.show, and it wraps clients as PaymentClient. It drives a
 * two-step exchange, first the order and then its confirmation. onAsyncResponse matches each reply
 * key against the sequence numbers PaymentWindowActivity tracks, sends the confirmation request or
 * shows the matching dialog through broadcast actions, and returns a possibly rewritten key. The
 * window's retry and cancel buttons call retryPaymentConfirm and cancelPaymentConfirm directly.
 */
package bravoro.sbrc.ui.payment;

import android.os.RemoteException;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.client.DummyPaymentOrderRequest;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.InternalClientFactory;
import bravoro.sbrc.miniservices.ProxyInternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClientFactory;

public final class PaymentClientFactory extends ProxyInternalClientFactory {
    private final ISbrcServiceCallback mCallback;
    private final long mDeviceIdHi;
    private final long mDeviceIdLo;
    private final String mQuery;
    private static final long kPaymentConfirmTimeout = 5000;

    public PaymentClientFactory(InternalClientFactory original,
            ISbrcServiceCallback callback,
            long deviceIdHi, long deviceIdLo, String query) {
        super(original);
        mCallback = callback;
        mDeviceIdHi = deviceIdHi;
        mDeviceIdLo = deviceIdLo;
        mQuery = query;
    }

    /**
     * Rebuilds the order from the stored query and requests confirmation under the current order
     * reply key, with the merchant, price and order code taken from it. If the remote call throws,
     * the callback is removed from the service instead, and no dialog changes here.
     */
    public final void retryPaymentConfirm(BaseServiceNative services) {
        DummyPaymentOrderRequest order;
        order = new DummyPaymentOrderRequest(mQuery);
        try {
            services.requestPaymentConfirm(mCallback,
                    mDeviceIdHi, mDeviceIdLo,
                    kPaymentConfirmTimeout,
                    order.merchantId(),
                    order.priceRmbCents(),
                    PaymentWindowActivity.sPaymentOrderReplyKey,
                    order.orderCode());
        } catch (RemoteException e) {
            services.removeCallback(mCallback);
        }
    }

    public final void cancelPaymentConfirm(BaseServiceNative services) {
        // Reports a response for the current order reply key directly to the service, using the
        // fixed values 4 and 25456, no signed order and this session's device id.
        services.reportAsyncResponse(
                PaymentWindowActivity.sPaymentOrderReplyKey,
                4,
                25456,
                null,
                mDeviceIdHi, mDeviceIdLo);
    }

    @Override
    protected final int onAsyncResponse(
            BaseServiceNative services, int replyKey, int status,
            int initialConfirmationKey, byte[] signedOrder) {
        // For order replies, status 0 sends the confirmation request and shows the confirming
        // dialog, and status 1 or 2 shows retry; both return -1. Any other status shows the failed
        // dialog and returns the key unchanged.
        if (replyKey == PaymentWindowActivity.sPaymentOrderReplyKey) {
            // Reply to the payment order.

            switch (status) {
            case 0:
                retryPaymentConfirm(services);
                replyKey = -1;

                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionShowDialogConfirming);
                break;

            case 1:
            case 2:
                replyKey = -1;
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionShowDialogRetry);
                break;

            default:
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionShowDialogFailed);
                break;
            }
        } else if (replyKey == PaymentWindowActivity.sPaymentConfirmReplyKey) {
            // Reply to the payment confirmation.

            switch (status) {
            // For confirmation replies, status 0 shows success and returns the order key rather
            // than the confirmation key; any other status shows retry and returns -1.
            case 0:
                replyKey = PaymentWindowActivity.sPaymentOrderReplyKey;
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionShowDialogSuccess);
                break;

            default:
                replyKey = -1;
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionShowDialogRetry);
                break;
            }
        }
        // A key that matches neither tracked sequence number passes through unchanged, with no
        // dialog change.
        return replyKey;
    }

    @Override
    protected final int subscriptions() {
        return 34;
    }

    @Override
    protected final ProxyInternalClient wrap(InternalClient client) {
        return new PaymentClient(client);
    }

    @Override
    protected final boolean showPaymentWindowActivity(
            ISbrcServiceCallback callback,
            long deviceIdHi, long deviceIdLo, String query) {
        // Returns false for any further payment window request made through this factory.
        return false;
    }
}
