package com.bravoro.hexlink.payment;

import com.bravoro.hexlink.k.model.ValueHolder;

/**
 * 支付事件
 */
public class PaymentEvent extends ValueHolder {
    public final int type;
    public final int methodId;

    public PaymentEvent(Object value, int methodId, int type) {
        super(value);
        this.methodId = methodId;
        this.type = type;
    }

    public static final class PaymentEventType {
        public static final int TYPE_ORDER = 1;
        public static final int TYPE_RESULT = 2;
        private static final int[] VALUES = new int[]{TYPE_ORDER, TYPE_RESULT};

        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected PaymentEventType() {
        }
    }
}
