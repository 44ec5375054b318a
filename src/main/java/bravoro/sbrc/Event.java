package bravoro.sbrc;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.UUID;

/**
 * 来自手机端的事件
 * <p>事件对象来自对象池：由各子类的 {@code alloc()} 取得，处理完毕后由 {@link #recycle()} 归还，
 * 归还后不应再使用。
 */
@SDKExported
public abstract class Event {
    private static final int kMaxPooled = 8;
    private static final HashMap<Class<?>, ArrayDeque<Event>> sPools =
            new HashMap<Class<?>, ArrayDeque<Event>>();

    /** 发出该事件的逻辑手机设备 */
    public UUID deviceId;

    protected Event() {
    }

    /**
     * Takes a pooled instance of the given class, or null when its pool is empty.
     */
    protected static <T extends Event> T obtain(Class<T> type) {
        synchronized (sPools) {
            final ArrayDeque<Event> pool = sPools.get(type);
            return pool == null ? null : type.cast(pool.pollFirst());
        }
    }

    /**
     * Returns this event to its pool.
     */
    public final void recycle() {
        deviceId = null;
        synchronized (sPools) {
            ArrayDeque<Event> pool = sPools.get(getClass());
            if (pool == null) {
                pool = new ArrayDeque<Event>(kMaxPooled);
                sPools.put(getClass(), pool);
            }
            if (pool.size() < kMaxPooled) {
                pool.addFirst(this);
            }
        }
    }
}
