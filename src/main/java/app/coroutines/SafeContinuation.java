/*
 * Wraps a continuation so that a result can arrive either before or after the caller decides to
 * suspend, and forwards it to the delegate at most once. One volatile result field changes only
 * through RESULT_UPDATER compare-and-set. It moves from UNDECIDED to a stored value when resume
 * comes first, or to COROUTINE_SUSPENDED when awaitResult comes first. From COROUTINE_SUSPENDED it
 * moves to RESUMED.
 */
package app.coroutines;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.coroutines.stack.CallerFrame;
import kotlin.Result;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SafeContinuation<T> implements Continuation<T>, CallerFrame {
    /**
     * Every state change goes through this updater's compareAndSet, so a resumeWith and an
     * awaitResult racing on two threads agree on a single winner.
     */
    public static final AtomicReferenceFieldUpdater<SafeContinuation, Object> RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    public final Continuation<T> delegate;
    private volatile Object result;

    public SafeContinuation(Continuation<? super T> delegate) {
        this.delegate = (Continuation<T>) delegate;
        this.result = CoroutineSingletons.UNDECIDED;
    }

    @Override
    public CallerFrame getCallerFrame() {
        Continuation<T> continuation = this.delegate;
        CallerFrame callerFrame = null;
        if (continuation instanceof CallerFrame) {
            callerFrame = (CallerFrame) continuation;
        }
        return callerFrame;
    }

    @Override
    public CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    /**
     * Returns the value if resumeWith already stored it, and throws the exception of a stored
     * Result.Failure. Otherwise it returns COROUTINE_SUSPENDED, meaning the result goes to the
     * delegate instead. Example: if resumeWith(5) runs first, result holds 5 and this returns 5.
     * If this runs first, it installs COROUTINE_SUSPENDED and a later resumeWith(5) passes 5 to
     * the delegate.
     */
    public final Object awaitResult() {
        Object result = this.result;
        if (result == CoroutineSingletons.UNDECIDED) {
            boolean suspended;
            while (true) {
                if (RESULT_UPDATER.compareAndSet(this, CoroutineSingletons.UNDECIDED, CoroutineSingletons.COROUTINE_SUSPENDED)) {
                    suspended = true;
                    break;
                }
                // The CAS failed because a resume stored a value meanwhile, so stop spinning and
                // read that value below.
                if (RESULT_UPDATER.get(this) != CoroutineSingletons.UNDECIDED) {
                    suspended = false;
                    break;
                }
            }
            if (suspended)
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            result = this.result;
        }
        if (result == CoroutineSingletons.RESUMED)
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        if (result instanceof Result.Failure)
            throw rethrow(((Result.Failure) result).exception);
        return result;
    }

    @Override
    public void resumeWith(Object result) {
        while (true) {
            Object cur = this.result;
            if (cur == CoroutineSingletons.UNDECIDED) {
                boolean changed = false;
                do {
                    if (RESULT_UPDATER.compareAndSet(this, CoroutineSingletons.UNDECIDED, result)) {
                        changed = true;
                        break;
                    }
                } while (RESULT_UPDATER.get(this) == CoroutineSingletons.UNDECIDED);
                if (changed)
                    return;
                continue;
            }
            if (cur != CoroutineSingletons.COROUTINE_SUSPENDED)
                throw new IllegalStateException("Already resumed");
            boolean resumed = false;
            do {
                if (RESULT_UPDATER.compareAndSet(this, CoroutineSingletons.COROUTINE_SUSPENDED, CoroutineSingletons.RESUMED)) {
                    resumed = true;
                    break;
                }
            } while (RESULT_UPDATER.get(this) == CoroutineSingletons.COROUTINE_SUSPENDED);
            if (resumed) {
                // Only the thread that won the swap from COROUTINE_SUSPENDED to RESUMED forwards
                // the result, so the delegate is resumed once.
                this.delegate.resumeWith(result);
                return;
            }
        }
    }

    public String toString() {
        return "SafeContinuation for " + this.delegate;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
