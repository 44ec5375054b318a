/*
 * Helpers that build and read java.util.concurrent Futures without a full executor framework. They
 * make futures that are already completed, already failed or cancelled, chain a Function onto
 * another future's result as a new task, and swap failures for a default value.
 * DirectExecutorService returns the immediate kinds. transform works with any ExecutorService,
 * including that direct one.
 */
package bravoro.sbrc.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Futures {

    /**
     * One shared cancelled future with no state. get always throws CancellationException and
     * cancel reports success, so the same object can stand for any type.
     */
    private static final Future<Object> kImmediateCancelledFutureInstance = new Future<Object>() {

		@Override
		public boolean isCancelled() {
			return true;
		}

		@Override
		public boolean isDone() {
            return true;
		}

		@Override
		public Object get() {
			throw new CancellationException();
		}

		@Override
		public Object get(long timeout, TimeUnit unit) {
			return get();
		}

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return true;
        }
    };

    private Futures() {
    }

    /**
     * Acts as both the task and the future of a transformation. The constructor submits the object
     * itself; call waits for the source and then applies the function. The Future methods delegate
     * to the future of the submitted task.
     */
    private static final class TransformedFuture<T, V> implements Callable<V>, Future<V> {

        private final Future<T> mSource;
        private final Function<T, V, ? extends Exception> mFunction;
        private final Future<V> mResult;

        public TransformedFuture(Future<T> source, Function<T, V, ? extends Exception> function, ExecutorService executorService) {
            mSource = source;
            mFunction = function;
            // Both fields are set before submitting because a direct executor runs call inside
            // this line. In that case the wait on the source also blocks the thread that builds
            // this object.
            mResult = executorService.submit(this);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The source is cancelled only when the derived task could itself still be cancelled.
            // Once the result is done, the source is left alone.
            if (mResult.cancel(mayInterruptIfRunning)) {
                mSource.cancel(mayInterruptIfRunning);
                return true;
            }
            return false;
        }

        @Override
        public boolean isCancelled() {
            return mResult.isCancelled();
        }

        @Override
        public boolean isDone() {
            return mResult.isDone();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            try {
                return mResult.get();
            } catch (ExecutionException e) {
                // call wraps a function failure in ExecutionException, and the executor wraps it
                // again, so the inner one is rethrown to leave a single layer. For example, a
                // parser's IOException reaches the caller as an ExecutionException with the
                // IOException as its cause. A CancellationException from the source passes through
                // as a RuntimeException.
                final Throwable cause = e.getCause();
                if (cause instanceof ExecutionException) {
                    throw (ExecutionException) cause;
                }
                if (cause instanceof InterruptedException) {
                    throw (InterruptedException) cause;
                }
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw e;
            }
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            try {
                return mResult.get(timeout, unit);
            } catch (ExecutionException e) {
                final Throwable cause = e.getCause();
                if (cause instanceof ExecutionException) {
                    throw (ExecutionException) cause;
                }
                if (cause instanceof InterruptedException) {
                    throw (InterruptedException) cause;
                }
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof TimeoutException) {
                    throw (TimeoutException) cause;
                }
                throw e;
            }
        }

        @Override
        public V call() throws Exception {
            // Blocks the executing thread until the source completes. The source's
            // ExecutionException or CancellationException escapes without the extra wrapping
            // below.
            final T value = mSource.get();
            try {
                return mFunction.call(value);
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }
    }

    public final static <T, V> Future<V> transform(Future<T> source, Function<T, V, ? extends Exception> function, ExecutorService executorService) {
        return new TransformedFuture<T, V>(source, function, executorService);
    }

    /**
     * Returns the default when the task failed, was cancelled or the waiting thread was
     * interrupted. Other runtime exceptions from get still propagate.
     */
    public final static <T> T getAndIgnoreException(Future<T> future, T defaultValue) {
        try {
            return future.get();
        } catch (ExecutionException e) {
            return defaultValue;
        } catch (CancellationException e) {
            return defaultValue;
        } catch (InterruptedException e) {
            return defaultValue;
        }
    }

    /**
     * Base for futures that are complete as soon as they are created. They cannot be cancelled,
     * and the timed get returns at once through the untimed get.
     */
    private static abstract class ImmediateFuture<T> implements Future<T> {

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }

        @Override
        public abstract T get() throws ExecutionException;
    }

    public final static <T> Future<T> immediateFuture(final T value) {
        return new ImmediateFuture<T>() {
            @Override
            public T get() throws ExecutionException {
                return value;
            }
        };
    }

    public final static <T> Future<T> immediateFailedFuture(final Throwable throwable) {
        return new ImmediateFuture<T>() {
            @Override
            public T get() throws ExecutionException {
                throw new ExecutionException(throwable);
            }
        };
    }

    /**
     * The cast cannot fail in use, because get on this instance never returns a value.
     */
    @SuppressWarnings("unchecked")
    public final static <T> Future<T> immediateCancelledFuture() {
        return (Future<T>)kImmediateCancelledFutureInstance;
    }
}
