/*
 * A callable for tasks completed through set(); running it throws IllegalStateException.
 */
package app.honeywell;

import java.util.concurrent.Callable;

public final class ThrowingCallable implements Callable {
    @Override
    public final Object call() { throw new IllegalStateException("this should never be called"); }
}
