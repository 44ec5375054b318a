/*
 * Carries a value with its methodId and a type; PaymentMethodHandler.postResult posts TYPE_RESULT
 * events holding a PaymentResult on the EventBus.
 */
package com.bravoro.hexlink.payment;

import com.bravoro.hexlink.model.ValueHolder;

/**
 * 支付事件
 */
public class PaymentEvent extends ValueHolder {
    public final PaymentEventType type;
    public final int methodId;

    public PaymentEvent(Object value, int methodId, PaymentEventType type) {
        super(value);
        this.methodId = methodId;
        this.type = type;
    }

    public enum PaymentEventType {
        TYPE_ORDER,
        TYPE_RESULT
    }
}
