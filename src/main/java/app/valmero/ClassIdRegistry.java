/*
 * Builds two static values once, when the class loads. classIds is an insertion-ordered set of the
 * b_2.l results for six v values, in the listed order, with any duplicate result kept only once;
 * fileClassId is the b_2.l result for v.g.
 */
package app.valmero;

import logging.Logger2;

import valmero.b_2;
import valmero.c;

import java.util.LinkedHashSet;

import kotlin.reflect.jvm.internal.impl.load.java.v;

public final class ClassIdRegistry {
    public static final LinkedHashSet classIds;
    public static final b_2 fileClassId;

    static {
        Iterable names = Logger2.asIterable(new c[]{v.a, v.h, v.i, v.c, v.d, v.f});
        LinkedHashSet set = new LinkedHashSet<>();
        for (c name : (Iterable<c>) names) {
            set.add(b_2.l(name));
        }
        classIds = set;
        fileClassId = b_2.l(v.g);
    }
}
