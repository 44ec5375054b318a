/*
 * Tracks at most one edge-started drag at a time, across all devices, and turns the package-level
 * add, move and delete finger calls into PanEvents passed to onEdgeSwipe. A countdown in mHP
 * decides when a newly added finger may replace the tracked one. createPanEvent derives each
 * event's deltas from mPrev and mOrigin, and it reads the tracked finger.
 */
package bravoro.sbrc;

import android.graphics.PointF;

import bravoro.sbrc.events.Edge;
import bravoro.sbrc.events.PanEvent;
import bravoro.sbrc.events.PanState;

import java.util.UUID;

/**
 * 检测从屏幕边缘发起的拖拽手势
 * <p>实现 {@link #onEdgeSwipe(Edge, PanEvent)} 即可接收拖拽事件。
 */
@SDKExported
public abstract class EdgeCallback {

    /**
     * 拖拽手势的回调
     * <p>通过 {@link PanEvent#state} 可以获得手势状态。对于 {@link PanState#kBegin}
     * 事件，返回 {@code false} 代表放弃本次拖拽，不会再收到后续的回调。
     * @see PanEvent
     * @see PanState
     */
    public abstract boolean onEdgeSwipe(Edge edge, PanEvent event);

    private final PointF mOrigin     = new PointF();
    private final PointF mPrev       = new PointF();
    private FingerRecord mCurrentFinger = null;
    private Edge         mEdge;
    /**
     * Takeover countdown. Idle it is 0, so the first addFinger drops it to -1 and takes over.
     * After a begin or a move it is 10, so ten further addFinger calls are ignored, and the
     * eleventh with no move in between cancels and replaces the tracked finger.
     */
    private int          mHP = 0;
    private static final int kMaxHP = 10;

    /* package */ final boolean addFinger(UUID deviceId, int pointerId, PointF position, Edge edge) {
        boolean hasChanged = false;
        --mHP;
        if (mHP < 0) {
            // This runs before the origin, mPrev and the finger are replaced, so the cancel still
            // reports the old finger's ids. Because position equals mPrev, its dx and dy are 0.
            if (mCurrentFinger != null) {
                // Cancel
                onEdgeSwipe(mEdge, createPanEvent(mPrev, PanState.kCanceled));
            }

            mOrigin.set(position);
            mPrev.set(position);
            mCurrentFinger = new FingerRecord(deviceId, pointerId);
            mEdge = edge;
            mHP = kMaxHP;

            // mOrigin and mPrev were just set to position, so the begin event has zero dx, dy,
            // relX and relY. A false return clears the finger and zeroes mHP, so the next
            // addFinger starts a fresh drag.
            if (!onEdgeSwipe(edge, createPanEvent(position, PanState.kBegin))) {
                mHP = 0;
                mCurrentFinger = null;
            } else {
                hasChanged = true;
            }
        }
        return hasChanged;
    }

    /* package */ final boolean moveFinger(UUID deviceId, int pointerId, PointF position) {
        boolean hasChanged = false;
        if (mCurrentFinger != null &&
                mCurrentFinger.fingerId == pointerId &&
                mCurrentFinger.deviceId.equals(deviceId)) {
            mHP = kMaxHP;
            // Only the finger recorded at begin matches. The move keeps the takeover countdown
            // full, and the callback's result becomes the return value.
            hasChanged = onEdgeSwipe(mEdge, createPanEvent(position, PanState.kMove));
        }
        return hasChanged;
    }

    /* package */ final void deleteFinger(UUID deviceId, int pointerId, PointF position) {
        if (mCurrentFinger != null &&
                mCurrentFinger.fingerId == pointerId &&
                mCurrentFinger.deviceId.equals(deviceId)) {
            onEdgeSwipe(mEdge, createPanEvent(position, PanState.kEnd));
            mCurrentFinger = null;
            mHP = 0;
        }
    }

    /**
     * 拖拽手势是否活跃
     * @return
     */
    public final boolean isActive() {
        return mCurrentFinger != null;
    }

    private final PanEvent createPanEvent(PointF position, PanState state) {
        final PanEvent event = PanEvent.alloc();
        event.x = position.x;
        event.y = position.y;
        // Example: origin (10,0), previous (40,5) and position (50,5) give dx=10, dy=0, relX=40,
        // relY=5. mPrev then becomes (50,5) for the next delta.
        event.dx = position.x - mPrev.x;
        event.dy = position.y - mPrev.y;
        event.relX = position.x - mOrigin.x;
        event.relY = position.y - mOrigin.y;
        event.deviceId = mCurrentFinger.deviceId;
        event.fingerId = mCurrentFinger.fingerId;
        event.fingersCount = 1;
        event.state = state;
        mPrev.set(position);
        return event;
    }
}
