package bravoro.sbrc;

/**
 * Represents the action to apply to a list of events.
 */
@SDKExported
public enum SubscriptionAction {
    /**
     * Unsubscribe all specified events.
     */
    kUnsubscribe,
    /**
     * Subscribe to all specified events, without affecting any other
     * subscriptions.
     */
    kSubscribe,
    /**
     * Clear all existing subscriptions, and subscribe only to the specified
     * events.
     */
    kReset;

    /**
     * Apply the action to a list of events.
     *
     * @param list the current events, as a bit mask
     * @param events the events to apply, as a bit mask
     * @return the resulting list of events
     */
    public final int apply(int list, int events) {
        // With list 0b0110 and events 0b0011, subscribe gives 0b0111, unsubscribe gives 0b0100 and
        // reset gives 0b0011.
        switch (this) {
        case kSubscribe:
            list |= events;
            break;
        case kUnsubscribe:
            list &= ~events;
            break;
        case kReset:
            list = events;
            break;
        }
        return list;
    }

    public static final SubscriptionAction valueOf(int value) {
        // 0 and 2 map to unsubscribe and reset. Every other value, including out-of-range ones,
        // maps to subscribe.
        return value == 0 ? kUnsubscribe : value == 2 ? kReset : kSubscribe;
    }
};
