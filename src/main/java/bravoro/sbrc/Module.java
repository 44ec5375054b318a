package bravoro.sbrc;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.HashSet;
import java.util.UUID;

/**
 * 负责响应触摸事件的模块
 * <p>每根手指的事件总是以 {@link Module#onBegin(UUID, int, PointF, Rect)} 开始，随后可有
 * 0 个或多个 {@link Module#onMove(UUID, int, PointF, Rect)}，直至
 * {@link Module#onEnd(UUID, int, PointF, Rect)} 或 {@link Module#onCancel(UUID, int)}。
 */
@SDKExported
public abstract class Module {

    /**
     * 构造实例
     * <p>当 {@code isMultitouch} 为 {@code false} 时，该 {@link Module} 同一时间只
     * 跟踪一根手指；反之，可以同时跟踪任意根手指。该标记一经设置不可改变。
     * @param interactionType
     * @param isMultitouch
     */
    protected Module(UserInterfaceMode.InteractionType interactionType, boolean isMultitouch) {
        mInteractionType = interactionType;
        mIsMultitouch = isMultitouch;

        if (isMultitouch) {
            // Single-touch modules keep this null; every use is guarded by mIsMultitouch.
            mMultitouchFingers = new HashSet<Finger>();
        } else {
            mMultitouchFingers = null;
        }
    }

    /**
     * 获取当前操作该模块的用户
     * <p>仅对单点触摸模块有效，没有活跃用户时返回 {@code null}。
     * @return
     */
    public final UUID getActiveUser() {
        // Always null for multitouch modules, which never set mUniqueFinger.
        return mUniqueFinger != null ? mUniqueFinger.deviceId : null;
    }

    /**
     * 获取当前是否有活跃的用户
     * @return
     */
    public final boolean isActive() {
        return mUniqueFinger != null ||
                (mMultitouchFingers != null && !mMultitouchFingers.isEmpty());
    }

    /**
     * 获取最近一个操作该模块的用户
     * @return
     */
    public final UUID getLastUser() {
        return mLastUser;
    }

    /* package */ final void addFinger(UUID deviceId, int fingerId, PointF position,
            Rect uiReferenceRoi) {
        final Finger finger = new Finger(deviceId, fingerId);

        if (mIsMultitouch) {
            mMultitouchFingers.add(finger);
        } else {
            // Single touch uses hit points: each new finger spends one and each move refills to
            // kMaxHP. With HP at 10, ten more fingers without an intervening move are ignored. The
            // eleventh has the previous finger cancelled via onCancel and takes over. Idle HP is
            // 0, so the first finger starts at once.
            --mHP;
            if (mHP < 0) {
                if (mUniqueFinger != null) {
                    onCancel(mUniqueFinger.deviceId, mUniqueFinger.fingerId);
                }
                mUniqueFinger = finger;
                mHP = kMaxHP;
            } else {
                // An ignored finger gets no onBegin and leaves mLastUser unchanged. Its later
                // moves and end are dropped.
                return;
            }
        }

        mLastUser = deviceId;
        onBegin(deviceId, fingerId, position, uiReferenceRoi);
    }

    /* package */ final boolean moveFinger(UUID deviceId, int fingerId, PointF position,
            Rect uiReferenceRoi) {
        boolean hasChanged = false;
        final Finger finger = new Finger(deviceId, fingerId);
        if (mIsMultitouch ? mMultitouchFingers.contains(finger) : finger.equals(mUniqueFinger)) {
            hasChanged = true;
            // Also refilled in multitouch mode, where it has no effect.
            mHP = kMaxHP;
            mLastUser = deviceId;
            onMove(deviceId, fingerId, position, uiReferenceRoi);
        }

        return hasChanged;
    }

    /* package */ final void deleteFinger(UUID deviceId, int fingerId, PointF position,
            Rect uiReferenceRoi) {
        final Finger finger = new Finger(deviceId, fingerId);
        if (mIsMultitouch ? mMultitouchFingers.remove(finger) : finger.equals(mUniqueFinger)) {
            // State is cleared before onEnd, so isActive and getActiveUser already report the
            // finger as gone inside the callback. In multitouch mode mUniqueFinger is already
            // null.
            mHP = 0;
            mUniqueFinger = null;
            mLastUser = deviceId;
            onEnd(deviceId, fingerId, position, uiReferenceRoi);
        }
    }

    /**
     * 触摸开始时的回调
     * @param deviceId
     * @param fingerId
     * @param position
     * @param uiReferenceRoi
     */
    protected abstract void onBegin(UUID deviceId, int fingerId, PointF position,
            Rect uiReferenceRoi);

    /**
     * 触摸移动时的回调
     * @param deviceId
     * @param fingerId
     * @param position
     * @param uiReferenceRoi
     */
    protected abstract void onMove(UUID deviceId, int fingerId, PointF position,
            Rect uiReferenceRoi);

    /**
     * 触摸事件被中断时的回调
     * <p>触摸事件中断代表这是本次交互的最后一个事件。
     * @param deviceId
     * @param fingerId
     */
    protected abstract void onCancel(UUID deviceId, int fingerId);

    /**
     * 触摸事件结束时的回调
     * <p>触摸事件结束代表这是本次交互的最后一个事件。
     * @param deviceId
     * @param fingerId
     * @param position
     * @param uiReferenceRoi
     */
    protected abstract void onEnd(UUID deviceId, int fingerId, PointF position,
            Rect uiReferenceRoi);

    /** 该模块支持的交互操作种类 */
    final UserInterfaceMode.InteractionType mInteractionType;

    private final HashSet<Finger> mMultitouchFingers;
    final boolean                 mIsMultitouch;

    /**
     * Kept after the finger ends, unlike mUniqueFinger.
     */
    private UUID                  mLastUser = null;
    private Finger                mUniqueFinger = null;

    private int                   mHP = 0;
    private static final int      kMaxHP = 10;

}
