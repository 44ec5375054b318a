/*
 * Proxy client used during payment: it drops the edge callback, reports that input is intercepted
 * and ignores button presses. Taps and swipes become broadcast actions for the payment window,
 * where a tap clicks the focused control and a swipe moves focus left or right. Which swipe angles
 * count depends on orientation.
 */
package bravoro.sbrc.ui.payment;

import bravoro.sbrc.client.Button;
import bravoro.sbrc.events.SwipeEvent;
import bravoro.sbrc.events.TapEvent;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClient;

public final class PaymentClient extends ProxyInternalClient {
    PaymentClient(InternalClient client) {
        super(client);
        setEdgeCallback(null);
    }

    @Override
    protected final boolean hasIntercepted() {
        return true;
    }

    @Override
    protected final void performButtonPress(Button button) {
    }

    @Override
    public final void onTap(TapEvent event) {
        PaymentWindowActivity.performAction(
                PaymentWindowActivity.kBroadcastActionUserConfirmed);
    }

    @Override
    public final void onSwipe(SwipeEvent event) {
        boolean isLandscape = isLandscape();
        // In portrait, 0 moves focus right and 180 moves it left; in landscape, 90 moves right and
        // 270 moves left. The other pair, and any other angle, is ignored.
        switch (event.cardinalAngle()) {
        case 0:
            if (!isLandscape) {
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionUserMoveRight);
            }
            break;

        case 90:
            if (isLandscape) {
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionUserMoveRight);
            }
            break;

        case 180:
            if (!isLandscape) {
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionUserMoveLeft);
            }
            break;

        case 270:
            if (isLandscape) {
                PaymentWindowActivity.performAction(
                        PaymentWindowActivity.kBroadcastActionUserMoveLeft);
            }
            break;

        default:
            break;
        }
    }
}
