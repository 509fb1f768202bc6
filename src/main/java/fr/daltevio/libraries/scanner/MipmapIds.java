/*
 * Holds the single identifier ic_launcher, assigned once during class initialization.
 */
package fr.daltevio.libraries.scanner;

public final class MipmapIds {
    public static final int ic_launcher;

    static {
        ic_launcher = 2131623936;
    }

    private MipmapIds() {
    }
}
