/*
 * Outcome of one payment attempt for a methodId. code defaults to 4 and extra to "", and
 * PaymentDialog's back button sends both for failures.
 */
package com.bravoro.hexlink.payment;

/**
 * 支付返回的结果信息
 */
public final class PaymentResult {
    public final int methodId;
    public boolean success = false;
    public String message = "";
    public int code = 4;
    public String extra = "";

    public PaymentResult(final int methodId, final boolean success, final String message) {
        this.methodId = methodId;
        this.success = success;
        this.message = message;
    }
}
