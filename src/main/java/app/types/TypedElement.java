/*
 * Common interface for elements that expose a u_2 type through getType.
 */
package app.types;

import kotlin.reflect.jvm.internal.impl.types.u_2;

public interface TypedElement {

    u_2 getType();
}
