/*
 * Every completion goes through one synchronized method. It records the outcome and releases a
 * one-count latch. get waits on that latch, and then report turns the outcome into a value, a
 * CancellationException, or an ExecutionException wrapping the failure.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future completed once, by a result, a failure or cancel. Later completions are refused and
 * report false. get() blocks until it is done.
 */
public abstract class BaseFuture implements Future {

    private final CountDownLatch done = new CountDownLatch(1);
    private boolean completed = false;
    private boolean cancelled = false;
    private Object result;
    private Throwable failure;

    protected boolean setResult(Object obj) {
        return complete(obj, null, false);
    }

    protected boolean setFailure(Throwable th) {
        // report tells a failure from a result only by failure being non-null, so a null here
        // would otherwise read as a successful null result.
        return complete(null, Preconditions.checkNotNull(th, "failure"), false);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is ignored. Cancelling only marks the future done and cancelled,
        // and it returns false if a result or failure came first.
        return complete(null, null, true);
    }

    private synchronized boolean complete(Object obj, Throwable th, boolean cancel) {
        if (completed)
            return false;
        result = obj;
        failure = th;
        cancelled = cancel;
        completed = true;
        done.countDown();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return completed;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        done.await();
        return report();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // TimeoutException is thrown if no completion arrives within the given time. The outcome
        // is left untouched.
        if (!done.await(timeout, unit))
            throw new TimeoutException();
        return report();
    }

    /**
     * Cancellation is checked before failure. After setResult both are unset, and the stored
     * object, possibly null, is returned.
     */
    private synchronized Object report() throws ExecutionException {
        if (cancelled)
            throw new CancellationException();
        if (failure != null)
            throw new ExecutionException(failure);
        return result;
    }
}
