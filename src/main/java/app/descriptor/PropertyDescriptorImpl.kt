/*
 * Builds a property descriptor by forwarding all its state to the PropertyDescriptorBase
 * constructor, taking its name from the getter and several values from baseProperty; the class
 * body is empty.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.h0_2
import kotlin.reflect.jvm.internal.impl.descriptors.l0_2
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.f_2

/**
 * The fifth base argument is true exactly when a setter is given, and the kind is always
 * DECLARATION.
 */
class PropertyDescriptorImpl(
    ownerDescriptor: d_2,
    @JvmField val baseProperty: l0_2,
    @JvmField val setter: l0_2?,
    @JvmField val getter: h0_2
) : PropertyDescriptorBase(
    ownerDescriptor,
    f_2.a_2.a,
    baseProperty.k(),
    baseProperty.f(),
    setter != null,
    getter.getName(),
    baseProperty.s(),
    null,
    CallableMemberDescriptor.Kind.DECLARATION,
    false,
    null
) {
}
