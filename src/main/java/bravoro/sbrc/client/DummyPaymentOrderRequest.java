package bravoro.sbrc.client;

import bravoro.sbrc.PaymentOrderRequest;
import bravoro.sbrc.PaymentOrderResponse;

/**
 * Dummy payment order request that should never be used.
 */
public final class DummyPaymentOrderRequest extends PaymentOrderRequest {
    public DummyPaymentOrderRequest(String json) {
        super(json);
    }

    /**
     * Always throws. This object only carries the parsed JSON to onPaymentOrderRequest.
     */
    @Override
    protected final void onResult(int result, PaymentOrderResponse response) {
        // should never happen
        throw new RuntimeException();
    }
}
