/*
 * Declares a singleton x0 subclass built with "protected_and_package" and true, overriding a, b
 * and c, with c returning the same w0_2.g.c value as PackageVisibility.
 */
package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.w0_2
import kotlin.reflect.jvm.internal.impl.descriptors.x0

object ProtectedAndPackageVisibility: x0("protected_and_package",  true) {
    // 0 when equal, not comparable with w0_2.b_2.c, 1 against the private visibilities, -1 otherwise
    override fun a(visibility: x0): Int? = when {
        // Uses == rather than the === identity check that PackageVisibility uses.
        this == visibility -> 0
        // A null result means no ordering is reported.
        visibility === w0_2.b_2.c -> null
        visibility === w0_2.e_2.c || visibility === w0_2.f_2.c -> 1
        else -> -1
    }

    override fun b(): String = "protected/*protected and package*/"

    override fun c(): x0 = w0_2.g.c
}
