package com.bravoro.blank.system;

import com.google.common.collect.Iterators;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

public final class FutureUtils {
    /**
     * Returns a future holding the first value that any of the sources delivers.
     * @param fs A list of sources.
     * @param <V> Value type.
     * @return A future that succeeds when the first value arrives, or fails when all fail.
     */
    public static <V> ListenableFuture<V> firstSuccessful(Iterable<ListenableFuture<V>> fs) {
        // The count is fixed here, so sources added to the iterable afterwards are not waited for.
        final int count;
        if (fs instanceof Collection<?>) {
            count = ((Collection<?>)fs).size();
        }
        else {
            // A non-Collection iterable is walked twice, so it must yield the same futures both
            // times.
            count = Iterators.size(fs.iterator());
        }
        // With no sources the callback would never fire, so fail at once.
        if (count == 0) {
            return Futures.immediateFailedFuture(new NoSuchElementException("List is empty"));
        }

        final AtomicInteger failures = new AtomicInteger(0);
        final SettableFuture<V> result = SettableFuture.create();

        final FutureCallback<V> listener = new FutureCallback<V>() {
            @Override
            public void onSuccess(V v) {
                // Only the first success counts; later set calls on an already-set future have no
                // effect.
                result.set(v);
            }

            @Override
            public void onFailure(Throwable throwable) {
                int failed = failures.incrementAndGet();
                // Fails only once every source has failed, carrying the last failure's exception.
                if (failed == count) {
                    result.setException(throwable);
                }
            }
        };
        for (ListenableFuture<V> f : fs) {
            Futures.addCallback(f, listener, MoreExecutors.directExecutor());
        }

        return result;
    }

}
