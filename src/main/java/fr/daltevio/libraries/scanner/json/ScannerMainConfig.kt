/*
 * Root of the scanner configuration tree. It holds two Bluetooth flags plus one nullable section
 * per vendor or mode, each annotated so that Jackson and Gson read and write the same key names.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonPropertyOrder(
    "EnableBluetooth",
    "UnpairAll",
    "ZebraConfig",
    "HoneywellConfig",
    "IntentConfig",
    "IntentDrametixConfig",
    "ProGloveConfig",
    "SPPModeConfig",
)
class ScannerMainConfig : Serializable {

    companion object {
        private const val serialVersionUID = -2837423847293742332L
    }

    /**
     * Both flags default to false, so they only change when the JSON sets them.
     */
    @JsonProperty("EnableBluetooth")
    @SerializedName("EnableBluetooth")
    var enableBluetooth = false

    @JsonProperty("UnpairAll")
    @SerializedName("UnpairAll")
    var unpairAll = false

    /**
     * Every section below defaults to null and stays null when its key is absent, so readers must
     * null-check each one before use.
     */
    @JsonProperty("ZebraConfig")
    @SerializedName("ZebraConfig")
    var zebraConfig: ZebraConfig? = null

    @JsonProperty("HoneywellConfig")
    @SerializedName("HoneywellConfig")
    var honeywellConfig: HoneywellConfig? = null

    @JsonProperty("IntentConfig")
    @SerializedName("IntentConfig")
    var intentConfig: IntentConfig? = null

    @JsonProperty("IntentDrametixConfig")
    @SerializedName("IntentDrametixConfig")
    var intentDrametixConfig: IntentDrametixConfig? = null

    @JsonProperty("ProGloveConfig")
    @SerializedName("ProGloveConfig")
    var proGloveConfig: ProGloveConfig? = null

    @JsonProperty("SPPModeConfig")
    @SerializedName("SPPModeConfig")
    var sppModeConfig: SPPModeConfig? = null

}
