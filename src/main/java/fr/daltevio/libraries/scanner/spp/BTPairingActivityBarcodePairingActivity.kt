/*
 * Subclass of SppScannerActivity that adds nothing but a private log tag.
 */
package fr.daltevio.libraries.scanner.spp

class BTPairingActivityBarcodePairingActivity : SppScannerActivity() {
    companion object {
        private val TAG = BTPairingActivityBarcodePairingActivity::class.java.simpleName
    }
}
