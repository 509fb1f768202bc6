package fr.daltevio.libraries.scanner;

import com.zalbevel.emulator.R;

/**
 * View ids of the library's layouts, taken from the app's R.
 */
public final class IdResources {
    public static final int barcode = R.id.barcode;
    public static final int barcode_holder = R.id.barcode_holder;
    public static final int barcode_image = R.id.barcode_image;
    public static final int barcode_text = R.id.barcode_text;
    public static final int header_layout = R.id.header_layout;
    public static final int logo_zalbevel = R.id.logo_zalbevel;
    public static final int mac_address = R.id.mac_address;
    public static final int nfc_text = R.id.nfc_text;
    public static final int progressBar = R.id.progressBar;
    public static final int version = R.id.version;

    private IdResources() {
    }
}
