/*
 * Holds a type parameter together with two u_2 values for its in and out projections.
 */
package inference

import kotlin.reflect.jvm.internal.impl.descriptors.r0_2
import kotlin.reflect.jvm.internal.impl.types.u_2

internal class ParameterProjections(val typeParameter: r0_2, val inProjection: u_2, val outProjection: u_2)
