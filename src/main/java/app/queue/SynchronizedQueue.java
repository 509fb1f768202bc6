/*
 * Runs the inherited a() and b() under one private lock so concurrent callers take turns; capacity
 * is passed straight to the superclass.
 */
package app.queue;

public final class SynchronizedQueue<T> extends kotlinx.coroutines.internal.a_2 {
    public final Object lock = new Object();
    public SynchronizedQueue(int capacity) {
        super(capacity, 1);
    }
    @Override
    public final T a() {
        synchronized (lock) {
            return (T) super.a();
        }
    }
    @Override
    public final boolean b(T element) {
        synchronized (lock) {
            return super.b(element);
        }
    }
}
