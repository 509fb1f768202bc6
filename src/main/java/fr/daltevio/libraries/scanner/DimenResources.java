package fr.daltevio.libraries.scanner;

import com.zalbevel.emulator.R;

/**
 * Dimension values of the library (scale factors of the pairing barcode), taken from the app's R.
 */
public final class DimenResources {
    public static final int image_magnifier_height = R.dimen.image_magnifier_height;
    public static final int image_magnifier_width = R.dimen.image_magnifier_width;

    private DimenResources() {
    }
}
