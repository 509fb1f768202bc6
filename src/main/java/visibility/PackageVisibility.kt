/*
 * Declares a singleton x0 subclass built with "package" and false, whose a, b and c overrides
 * supply comparison, display text and a fixed x0 result.
 */
package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.w0_2
import kotlin.reflect.jvm.internal.impl.descriptors.x0

object PackageVisibility: x0("package",  false) {
    // 0 when equal, 1 against the private visibilities, -1 otherwise
    override fun a(visibility: x0): Int? = when {
        // This is an identity check, so only this same object yields 0.
        this === visibility -> 0
        visibility === w0_2.e_2.c || visibility === w0_2.f_2.c -> 1
        else -> -1
    }

    override fun b(): String = "public/*package*/"

    override fun c(): x0 = w0_2.g.c
}
