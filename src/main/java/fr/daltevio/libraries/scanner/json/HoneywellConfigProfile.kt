/*
 * Serializable Honeywell scanner profile that Gson maps to capitalised JSON keys, with defaults
 * for a profile that beeps on decode and uses the internal imager.
 */
package fr.daltevio.libraries.scanner.json

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class HoneywellConfigProfile : Serializable {
    @SerializedName("On")
    var on: Boolean = false

    @SerializedName("ScannerIdentifiers")
    var scannerIdentifiers: Array<String>? = arrayOf(SCANNER_IDENTIFIER_INTERNAL_IMAGER)

    @SerializedName("Symbologies")
    var symbologies: SymbologiesConfig? = null

    @SerializedName("DefaultDelay")
    var defaultDelay = DEFAULT_DELAY

    @SerializedName("VibrateOnDecode")
    var vibrateOnDecode = false

    @SerializedName("BeepOnDecode")
    var beepOnDecode: Boolean = true

    @SerializedName("BeepOnNoDecode")
    var beepOnNoDecode = false

    @SerializedName("ConnectionIdleTime")
    var connectionIdleTime: Int = 0

    companion object {
        const val SCANNER_IDENTIFIER_INTERNAL_IMAGER = "INTERNAL_IMAGER"
        const val SCANNER_IDENTIFIER_PLUGGABLE = "PLUGGABLE"
        const val SCANNER_IDENTIFIER_BLUETOOTH = "BLE_VERSION"

        const val DEFAULT_DELAY: Int = 3500

        private const val serialVersionUID = -3883745897345634443L
    }
}
