/*
 * Implements ExecutorService by running each task synchronously on the calling thread at the
 * moment it is submitted, returning futures that are already complete, built by Futures. An
 * exception thrown by a Callable is captured in a failed future rather than thrown to the caller.
 * It never shuts down, so the lifecycle methods give fixed answers, and NamedExecutors hands out
 * the one shared instance.
 */
package bravoro.sbrc.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/*package*/ final class DirectExecutorService implements ExecutorService {

    public final static DirectExecutorService INSTANCE = new DirectExecutorService();

    @Override
    public void shutdown() {
        // do nothing
    }

    @Override
    public List<Runnable> shutdownNow() {
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // isTerminated never becomes true, so this blocks for the full timeout and then reports
        // that termination did not happen.
        unit.sleep(timeout);
        return false;
    }

    @Override
    public <T> Future<T> submit(Callable<T> callable) {
        // The callable runs to completion before submit returns. For example, a task that throws
        // IOException yields a future whose get throws ExecutionException with that IOException as
        // its cause.
        try {
            final T result = callable.call();
            return Futures.immediateFuture(result);
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result) {
        // Unlike submit(Callable), an exception from the runnable is not captured; it propagates
        // straight to the caller.
        runnable.run();
        return Futures.immediateFuture(result);
    }

    @Override
    public Future<?> submit(Runnable runnable) {
        runnable.run();
        return Futures.immediateFuture(null);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) {
        List<Future<T>> futures = new ArrayList<Future<T>>(tasks.size());
        for (Callable<T> task : tasks) {
            futures.add(submit(task));
        }
        return futures;
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        // Each task already finishes inside submit, so the timeout has no effect here.
        return invokeAll(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        Iterator<? extends Callable<T>> iterator = tasks.iterator();
        if (!iterator.hasNext()) {
            throw new IllegalArgumentException("Empty collection of tasks");
        } else {
            // Only the first task runs, and the rest are never called. Its result is returned, or
            // its failure is rethrown by get as ExecutionException.
            return submit(iterator.next()).get();
        }
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
        return invokeAny(tasks);
    }

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
