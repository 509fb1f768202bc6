/*
 * Resolves class requests to JVM classes through the supplied ClassLoader and wraps each class
 * found in j_2; b wraps a name in u_2, and c does nothing.
 */
package reflect.bridge

import valmero.c
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.j_2
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.u_2
import kotlin.reflect.jvm.internal.impl.load.java.k_2

class ClassLoaderJavaClassFinder(@JvmField val classLoader: ClassLoader) : k_2 {
    override fun a(request: k_2.a_2): j_2? {
        val classId = request.a
        val packageFqName = classId.h()
        // Nested names use '$' as JVM binary names do, so Outer.Inner becomes Outer$Inner.
        val relativeClassName = classId.i().b().replace('.', '$')

        val fqName = if (packageFqName.d()) relativeClassName else "${packageFqName.b()}.$relativeClassName"

        val klass = kotlin.jvm.internal.c.S2(classLoader, fqName)
            ?: return null

        return j_2(klass)
    }

    override fun b(fqName: c): u_2 {
        return u_2(fqName)
    }

    override fun c(packageFqName: c) {}
}
