/*
 * Wraps the descriptor passed at construction and exposes it as both descriptor and classRef. The
 * type property is read from r() on every access. Equality and hashCode depend only on the
 * descriptor, so any object that is not a ClassDescriptorType compares unequal.
 */
package app.types

import kotlin.reflect.jvm.internal.impl.types.u_2
import kotlin.reflect.jvm.internal.impl.types.y_2

class ClassDescriptorType(classDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.impl.b_2): TypedElement, DescriptorHolder {
    override val descriptor: kotlin.reflect.jvm.internal.impl.descriptors.d_2 = classDescriptor
    val classRef: kotlin.reflect.jvm.internal.impl.descriptors.d_2 = classDescriptor
    override val type: u_2 get() = descriptor.r()

    override fun toString() = "Class{" + descriptor.r() + "}"

    override fun equals(other: Any?): Boolean {
        val otherDescriptor = (other as? ClassDescriptorType)?.descriptor
        return descriptor == otherDescriptor
    }

    override fun hashCode(): Int = descriptor.hashCode()
}
