/*
 * Builds ClassId values by pairing a package field of KnownIds with a Name made from a string.
 * reverseMapping inverts a LinkedHashMap into a new map.
 */
package valmero;

import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger2;

import kotlin.Pair;
import kotlin.collections.t;

public final class ClassIdsKt {
    // builds the java.lang.annotation package name; the result is not kept
    static {
        new FqName("java.lang").c(Name.l("annotation"));
    }

    public static final ClassId primitiveClassId(String shortClassName) {
        return new ClassId(KnownIds.builtInsPackage, Name.l(shortClassName));
    }

    public static final ClassId kotlinClassId(String shortClassName) {
        return new ClassId(KnownIds.kotlinPackage, Name.l(shortClassName));
    }

    public static final LinkedHashMap reverseMapping(LinkedHashMap map) {
        Iterable<Map.Entry> entries = map.entrySet();
        int capacity = Logger2.mapCapacity(t.t2(entries));
        // The capacity is floored at 16 whatever the computed value.
        LinkedHashMap reversed = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Map.Entry entry : entries) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Each value becomes a key. For duplicate values a later entry overwrites an earlier
            // one but keeps its first insertion position, so {a=1, b=1, c=2} becomes {1=b, 2=c}.
            Pair pair = new Pair<>(value, key);
            reversed.put(pair.c(), pair.d());
        }
        return reversed;
    }

    public static final ClassId nestedClassId(Name className) {
        ClassId baseClassId = KnownIds.baseClassId;
        FqName packageFqName = baseClassId.h();
        // className's text goes directly in front of the text taken from baseClassId with no
        // separator, so "Foo" and "Bar" give "FooBar". The package stays baseClassId's.
        Name newRelativeName = Name.l(className.i() + baseClassId.j().i());
        return new ClassId(packageFqName, newRelativeName);
    }

    public static final void registerClass(String shortClassName) {
        new ClassId(KnownIds.registryPackage, Name.l(shortClassName));
    }

    public static final ClassId javaClassId(String shortClassName) {
        return new ClassId(KnownIds.javaPackage, Name.l(shortClassName));
    }

    public static final ClassId unsignedClassId(ClassId kotlinInternalUnsignedClassId) {
        // The built-ins package gets "U" prefixed to the given id's name, so "X" becomes "UX".
        return new ClassId(KnownIds.builtInsPackage, Name.l("U" + kotlinInternalUnsignedClassId.j().i()));
    }
}
