/*
 * Coroutine context element that receives continuations through hook and hands them back through
 * releaseContinuation; Key2.KEY is its typed context key.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

public interface ContinuationHook extends CoroutineContext.Element {
    /**
     * Always 0, because initMarker returns a constant.
     */
    int MARKER = initMarker();

    static int initMarker() {
        return 0;
    }

    final class Key2 implements CoroutineContext.Key<ContinuationHook> {
        public static final Key2 KEY = new Key2();
    }

    void hook(Continuation<?> continuation);

    kotlinx.coroutines.internal.e_2 releaseContinuation(Continuation continuation);
}
