/*
 * Wraps elements in JavaElementAdapter objects that hand the element back from b() and whose a()
 * does nothing.
 */
package reflect.bridge

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.n_2
import y4.l_2

object JavaElementAdapterFactory : x4.b_2 {
    override fun a(javaElement: l_2): JavaElementAdapter {
        // The cast throws ClassCastException for any element that is not an n_2.
        return JavaElementAdapter(javaElement as n_2)
    }

    class JavaElementAdapter(@JvmField val javaElement: n_2) : x4.a_2 {
        override fun b(): n_2 {
            return javaElement
        }

        override fun a() {}

        override fun toString(): String {
            return JavaElementAdapter::class.java.getName() + ": " + javaElement
        }
    }
}
