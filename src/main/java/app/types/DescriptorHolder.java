/*
 * Extends TypedElement with access to an associated d_2 descriptor.
 */
package app.types;

import kotlin.reflect.jvm.internal.impl.descriptors.d_2;

public interface DescriptorHolder extends TypedElement {

    d_2 getDescriptor();
}
