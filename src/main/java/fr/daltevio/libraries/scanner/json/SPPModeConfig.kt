/*
 * Holds the settings for the scanner's SPP mode as a mutable bean that Jackson (through
 * JsonProperty) and Gson (through SerializedName) both map to the same capitalised JSON keys, and
 * that can also be passed whole through Java serialization. Every field starts with a default, so
 * a key missing from the JSON keeps the value set here.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Fixes the key order Jackson writes. ForegroundServiceOn is not listed, so Jackson places it
 * after these keys. Gson ignores this annotation.
 */
@JsonPropertyOrder("On", "Filter", "PIN", "MACAddress",
    "DisplayUnpairBarcode", "BarcodeType", "ScannerType", "Terminators", "TerminatorWait")
class SPPModeConfig : Serializable {

    companion object {
        private const val serialVersionUID = -3465834659347634784L

        /**
         * These are codes for the scannerType field, whose own default of 0 is neither of them.
         */
        const val SCANNER_TYPE_NFC_MODE = 110
        const val SCANNER_TYPE_GENERIC_SPP = 4

        const val BARCODE_TYPE_BLUETOOTH = "BT"
        const val BARCODE_TYPE_HONEYWELL = "HONEYWELL"
        const val BARCODE_TYPE_BUDGIE = "BUDGIE"
        const val BARCODE_TYPE_FNC3 = "FNC3"
        const val BARCODE_TYPE_FNC3_RS5100 = "FNC3_RS5100"
        const val BARCODE_TYPE_CMD = "CMD"
    }

    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("Filter")
    @SerializedName("Filter")
    var filter: String? = null

    @JsonProperty("PIN")
    @SerializedName("PIN")
    var pin: String? = null

    @JsonProperty("DisplayUnpairBarcode")
    @SerializedName("DisplayUnpairBarcode")
    var displayUnpairBarcode = false

    @JsonProperty("ScannerType")
    @SerializedName("ScannerType")
    var scannerType = 0

    @JsonProperty("TerminatorWait")
    @SerializedName("TerminatorWait")
    var terminatorWait = 0

    @JsonProperty("ForegroundServiceOn")
    @SerializedName("ForegroundServiceOn")
    var foregroundServiceOn = true

    @JsonProperty("MACAddress")
    @SerializedName("MACAddress")
    var macAddress: String? = "02:00:00:00:00:00"

    @JsonProperty("BarcodeType")
    @SerializedName("BarcodeType")
    var barcodeType: String? = BARCODE_TYPE_FNC3

    /**
     * Defaults to an empty string rather than null, though an explicit JSON null still leaves it
     * null.
     */
    @JsonProperty("Terminators")
    @SerializedName("Terminators")
    var terminators: String? = ""
}
