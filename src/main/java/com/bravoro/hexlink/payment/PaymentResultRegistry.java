/*
 * Keeps the latest PaymentResult for each methodId in a static SparseArray; handlers write to it
 * and PaymentDialog reads it on close.
 */
package com.bravoro.hexlink.payment;

import android.util.SparseArray;

public final class PaymentResultRegistry {
    static final SparseArray<PaymentResult> results = new SparseArray<PaymentResult>();

    /**
     * 注册支付的结果通知类信息
     */
    public static final void register(final PaymentResult paymentResult) {
        // append replaces the stored value when the key already exists, so only the newest result
        // per methodId is kept.
        results.append(paymentResult.methodId, paymentResult);
    }

    /**
     * 根据methodID 查找到返回结果。
     */
    public static final PaymentResult find(final int methodId) {
        return results.get(methodId);
    }
}
