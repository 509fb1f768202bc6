/*
 * Holds the single identifier scan_again_beep, assigned once during class initialization.
 */
package fr.daltevio.libraries.scanner;

public final class RawIds {
    public static final int scan_again_beep;

    static {
        scan_again_beep = 2131755011;
    }

    private RawIds() {
    }
}
