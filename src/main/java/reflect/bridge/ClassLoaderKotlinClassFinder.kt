/*
 * Finds Kotlin class data by loading classes through the given ClassLoader, either from a class id
 * (a) or from a Java class's name (c). It opens resource streams for the built-ins package via b.
 * Each lookup returns null as soon as the class is not found or u4.c.a_2.a yields nothing.
 */
package reflect.bridge

import j5.a_2
import j5.c
import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.builtins.k_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.j_2
import y4.g

class ClassLoaderKotlinClassFinder(@JvmField val classLoader: ClassLoader) : j_2 {
    @JvmField
    val cache = c()

    override fun a(classId: c5.b_2): j_2.a_2.b_2? {
        val relativeClassName = classId.i().b().replace('.', '$')

        // The package part comes from string interpolation of classId.h(), and nested names are
        // joined with '$'.
        val fqName = if (classId.h().d()) relativeClassName else "${classId.h()}.$relativeClassName"

        val klass = kotlin.jvm.internal.c.S2(classLoader, fqName)
            ?: return null

        val result = u4.c.a_2.a(klass) ?: return null

        return j_2.a_2.b_2(result)
    }

    override fun c(javaClass: g): j_2.a_2.b_2? {
        val fqName = javaClass.d()?.b() ?: return null

        val klass = kotlin.jvm.internal.c.S2(classLoader, fqName)
            ?: return null

        val result = u4.c.a_2.a(klass) ?: return null

        return j_2.a_2.b_2(result)
    }

    // Only packages under the built-ins package have serialized built-ins resources
    override fun b(packageFqName: c5.c): InputStream? {
        if (!packageFqName.h(k_2.i)) {
            return null
        }

        val path = a_2.a(packageFqName)

        return c.a(path)
    }
}
