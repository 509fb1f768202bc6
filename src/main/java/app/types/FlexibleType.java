/*
 * Extends TypedElement with access to a lower-bound u_2 type.
 */
package app.types;

import kotlin.reflect.jvm.internal.impl.types.u_2;

public interface FlexibleType extends TypedElement {

    u_2 getLowerBound();
}
