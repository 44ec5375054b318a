/*
 * Creates standard JDK executors whose threads get readable names from a counter kept per
 * executor. Also exposes the shared direct executor, which runs tasks on the caller's thread.
 */
package bravoro.sbrc.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedExecutors {

    private final static class NamedThreadFactory implements ThreadFactory {

        private final String mNamePrefix;

        private int mCount;

        public NamedThreadFactory(String namePrefix) {
            mNamePrefix = namePrefix;
            mCount = 1;
        }

        /**
         * The first thread gets the bare prefix and later threads a numbered suffix. With the
         * prefix net, the threads are named net, net-2, net-3.
         */
        @Override
        public final Thread newThread(Runnable r) {
            final String name;
            if (mCount != 1) {
                name = mNamePrefix + "-" + mCount;
            } else {
                name = mNamePrefix;
            }
            ++mCount;
            return new Thread(r, name);
        }

    }

    private NamedExecutors() {
    }

    public final static ExecutorService newSingleThreadExecutor(String namePrefix) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(namePrefix));
    }

    public final static ExecutorService newCachedThreadPool(String namePrefix) {
        return Executors.newCachedThreadPool(new NamedThreadFactory(namePrefix));
    }

    public final static ExecutorService newFixedThreadPool(int nThreads, String namePrefix) {
        return Executors.newFixedThreadPool(nThreads, new NamedThreadFactory(namePrefix));
    }

    /**
     * Returns one shared instance, and shutting it down has no effect.
     */
    public final static ExecutorService newDirectExecutorService() {
        return DirectExecutorService.INSTANCE;
    }
}
