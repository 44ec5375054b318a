/*
 * Client that forwards every connection, identity and typed event callback to a wrapped Client,
 * and does nothing when that Client is null. The typed handlers call the wrapped client's typed
 * handlers, so the base class's fallback to onEvent runs in the wrapped client. A subclass of this
 * proxy that overrides only onEvent therefore receives no events. Forwarding never touches the
 * wrapped client's mSbrcManager. Only the proxy's own field is set by the factory code, so the
 * wrapped client's getSbrcManager reflects whatever it held before.
 */
package bravoro.sbrc;

import bravoro.sbrc.events.AccelerometerEvent;
import bravoro.sbrc.events.EdgeSwipeEvent;
import bravoro.sbrc.events.LongPressEvent;
import bravoro.sbrc.events.MotionEvent;
import bravoro.sbrc.events.PanEvent;
import bravoro.sbrc.events.ShakeEvent;
import bravoro.sbrc.events.SwipeEvent;
import bravoro.sbrc.events.TapEvent;
import bravoro.sbrc.events.TransformEvent;

/**
 * 将所有回调转发给另一个 {@link Client} 的代理
 * <p>所有的回调方法都已在该类实现，创建子类时可以按需重写其需要的回调方法。
 */
@SDKExported
public class ProxyClient extends Client {

    /**
     * 构造实例
     * <p>接收到的事件回调未被子类重写时，将调用 {@literal original} 的对应事件回调。
     * @param original 接收转发回调的 {@link Client}，可为 {@code null}
     */
    public ProxyClient(Client original) {
        // Final, so the forwarding target stays the same for the proxy's whole lifetime.
        mOriginal = original;
    }

    private final Client mOriginal;

    @Override
    public void onConnect(Identity identity) {
        if (mOriginal != null)
            mOriginal.onConnect(identity);
    }

    @Override
    public void onDisconnect(Identity identity, DisconnectReason reason) {
        if (mOriginal != null)
            mOriginal.onDisconnect(identity, reason);
    }

    @Override
    public void onIdentityUpdated(Identity previousIdentity, Identity newIdentity) {
        if (mOriginal != null)
            mOriginal.onIdentityUpdated(previousIdentity, newIdentity);
    }

    /**
     * Overriding this method replaces the forwarding. To keep the wrapped client informed, a
     * subclass calls super.
     */
    @Override
    public void onTap(TapEvent event) {
        if (mOriginal != null)
            mOriginal.onTap(event);
    }

    @Override
    public void onPan(PanEvent event) {
        if (mOriginal != null)
            mOriginal.onPan(event);
    }

    @Override
    public void onShake(ShakeEvent event) {
        if (mOriginal != null)
            mOriginal.onShake(event);
    }

    @Override
    public void onSwipe(SwipeEvent event) {
        if (mOriginal != null)
            mOriginal.onSwipe(event);
    }

    @Override
    public void onEdgeSwipe(EdgeSwipeEvent event) {
        if (mOriginal != null)
            mOriginal.onEdgeSwipe(event);
    }

    @Override
    public void onAccelerometer(AccelerometerEvent event) {
        if (mOriginal != null)
            mOriginal.onAccelerometer(event);
    }

    @Override
    public void onMotion(MotionEvent event) {
        if (mOriginal != null)
            mOriginal.onMotion(event);
    }

    @Override
    public void onLongPress(LongPressEvent event) {
        if (mOriginal != null)
            mOriginal.onLongPress(event);
    }

    @Override
    public void onTransform(TransformEvent event) {
        if (mOriginal != null)
            mOriginal.onTransform(event);
    }

}
