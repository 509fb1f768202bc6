/*
 * Wraps a u_2 type in BaseType with a null second argument; toString prefixes getType() with
 * "{Transient} : ".
 */
package app.types;

import kotlin.reflect.jvm.internal.impl.types.u_2;

public final class TransientType extends BaseType {

    public TransientType(u_2 type) {
        super(type, null);
    }

    @Override
    public final String toString() {
        return "{Transient} : " + getType();
    }
}
