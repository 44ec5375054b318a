package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay call (com.alipay.sdk, which Maven Central does not serve).
 * There is no Alipay here, so every order comes back unpaid (resultStatus 4000, no signed result)
 * unless another cashier is set.
 */
public class PayTask {
    /**
     * Answers an order string with Alipay's result string.
     */
    public interface Cashier {
        String pay(String orderInfo);
    }

    public static final Cashier UNPAID = new Cashier() {
        @Override
        public String pay(String orderInfo) {
            return "resultStatus={4000};memo={unpaid};result={}";
        }
    };

    public static Cashier cashier = UNPAID;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return cashier.pay(orderInfo);
    }
}
