/*
 * Substitutes only b_2 keys: other keys give null. For a b_2 key, e() is returned as is, unless
 * e().c() is true, in which case its type is rewrapped in an r0_2 with OUT variance.
 */
package inference

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.b_2
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.m0
import kotlin.reflect.jvm.internal.impl.types.o0_2
import kotlin.reflect.jvm.internal.impl.types.p0_2
import kotlin.reflect.jvm.internal.impl.types.r0_2

internal class CapturedTypeSubstitution : o0_2() {
    override fun g(key: m0): p0_2? {
        val captured = key as? b_2 ?: return null
        return if (captured.e().c()) {
            r0_2(captured.e().type, Variance.OUT_VARIANCE)
        }
        else {
            captured.e()
        }
    }
}
