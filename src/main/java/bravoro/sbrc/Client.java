/*
 * Base class for one logical device's callbacks. The connection and identity callbacks do nothing
 * by default. Each typed event handler forwards to the deprecated catch-all onEvent, so a subclass
 * that overrides only onEvent still receives every event. The manager field is set by
 * ClientFactoryManager and by ClientFactory.moveIn, and can be set back to null on disconnect,
 * reconnect or a factory change.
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
 * 手机端代理
 * <p>为一台逻辑手机设备提供消息回调及相关状态存储。
 * <p>要将该类的定制实现与特定设备关联，请使用 {@link ClientFactoryManager} 及
 * {@link ClientFactories} 提供的工厂。
 */
@SDKExported
public abstract class Client {

    /**
     * Returns null before a manager assigns the field, and again once the client has been
     * detached.
     */
    public final SbrcManager getSbrcManager() {
        return mSbrcManager;
    }

    /* package */ SbrcManager mSbrcManager;

    /**
     * ClientFactoryManager.reportConnect and the default ClientFactory.moveIn both set
     * mSbrcManager before calling this, so getSbrcManager is usable here.
     */
    public void onConnect(Identity identity) {

    }

    public void onDisconnect(Identity identity, DisconnectReason reason) {

    }

    public void onIdentityUpdated(Identity previousIdentity, Identity newIdentity) {

    }

    /**
     * 来自手机端事件
     * <p>一般应该使用类型特定的事件处理方法，例如 {@link #onTap(TapEvent)}
     * @deprecated 使用类型特定的事件处理方法
     */
    @Deprecated
    public void onEvent(Event event) {

    }

    public void onTap(TapEvent event) {
        onEvent(event);
    }

    public void onPan(PanEvent event) {
        onEvent(event);
    }

    public void onShake(ShakeEvent event) {
        onEvent(event);
    }

    public void onSwipe(SwipeEvent event) {
        onEvent(event);
    }

    public void onEdgeSwipe(EdgeSwipeEvent event) {
        onEvent(event);
    }

    public void onAccelerometer(AccelerometerEvent event) {
        onEvent(event);
    }

    public void onMotion(MotionEvent event) {
        onEvent(event);
    }

    public void onLongPress(LongPressEvent event) {
        onEvent(event);
    }

    public void onTransform(TransformEvent event) {
        onEvent(event);
    }
}
