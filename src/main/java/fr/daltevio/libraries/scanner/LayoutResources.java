package fr.daltevio.libraries.scanner;

import com.zalbevel.emulator.R;

/**
 * Layouts of the library, taken from the app's R.
 */
public final class LayoutResources {
    public static final int activity_honeywell_pairing = R.layout.activity_honeywell_pairing;
    public static final int bt_pairing_pair_via_barcode = R.layout.bt_pairing_pair_via_barcode;
    public static final int bt_pairing_pair_via_nfc = R.layout.bt_pairing_pair_via_nfc;

    private LayoutResources() {
    }
}
