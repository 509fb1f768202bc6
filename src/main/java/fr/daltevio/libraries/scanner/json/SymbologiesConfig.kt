/*
 * Holds the symbology settings: a master switch, an error flag and a map from symbology name to
 * SymbologyConfig, keyed by the string constants in the companion. The companion's
 * defaultSymbologies builds a full default map on each read, choosing some option values by
 * whether Manufacturers reports a Honeywell device. A new instance starts with an empty map, so
 * callers who want the defaults must copy them in. Jackson and Gson share the capitalised keys.
 */
package fr.daltevio.libraries.scanner.json

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.HashMap

import devices.Manufacturers

@JsonPropertyOrder("On", "IgnoreErrors", "Symbologies")
class SymbologiesConfig : Serializable {

    companion object {
        private const val serialVersionUID = -2837429847239746233L

        /**
         * These strings are the keys of the symbologies map, and defaultSymbologies fills one
         * entry for each of these fifteen names.
         */
        const val UPC_E0 = "UPC_E0"
        const val UPC_A = "UPC_A"
        const val EAN_8 = "EAN_8"
        const val EAN_13 = "EAN_13"
        const val MSI = "MSI"
        const val CODABAR = "CODABAR"
        const val CODE_11 = "CODE_11"
        const val UPC_E1 = "UPC_E1"
        const val CODE_39 = "CODE_39"
        const val CODE_D25 = "CODE_D25"
        const val CODE_I25 = "CODE_I25"
        const val CODE_93 = "CODE_93"
        const val CODE_128 = "CODE_128"
        const val RSS = "RSS"
        const val CODE_2D = "CODE_2D"

        /**
         * Symbologies Default config
         */
        @get:Keep
        val defaultSymbologies: HashMap<String, SymbologyConfig>
            get() {
                // The property has no backing field, so a new map is built on every access. A
                // caller may edit the returned map or its entries without changing what the next
                // caller gets. @get:Keep stops the shrinker from removing or renaming this getter.
                val default: HashMap<String, SymbologyConfig> = HashMap()

                // Only the first seven entries depend on the device. Both branches give UPC_E0,
                // UPC_A, EAN_8, EAN_13, MSI, CODABAR and CODE_11 the same on flag and lengths and
                // differ only in options. For example, UPC_A gets 24u here and 1032u otherwise.
                if (Manufacturers.isHoneywell()) {
                    // Honeywell
                    var config: SymbologyConfig
                    // A fresh SymbologyConfig is created before each set of assignments. Reusing
                    // one instance would make every key point at the same object, and all of them
                    // would end up with the last values written.
                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 6
                    config.maxLength = 6
                    config.options = 1u
                    default[UPC_E0] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 12
                    config.maxLength = 12
                    config.options = 24u
                    default[UPC_A] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 8
                    config.maxLength = 8
                    config.options = 1u
                    default[EAN_8] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 13
                    config.maxLength = 13
                    config.options = 1u
                    default[EAN_13] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 2
                    config.maxLength = 20
                    config.options = 1u
                    default[MSI] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 2
                    config.maxLength = 10
                    config.options = 4u
                    default[CODABAR] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 2
                    config.maxLength = 32
                    config.options = 256u
                    default[CODE_11] = config
                } else {
                    // Other devices
                    var config: SymbologyConfig
                    // The lengths match the Honeywell branch; only the options differ, for example
                    // CODE_11 gets 768u instead of 256u and MSI gets 9u instead of 1u.
                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 6
                    config.maxLength = 6
                    config.options = 0u
                    default[UPC_E0] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 12
                    config.maxLength = 12
                    config.options = 1032u
                    default[UPC_A] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 8
                    config.maxLength = 8
                    config.options = 0u
                    default[EAN_8] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 13
                    config.maxLength = 13
                    config.options = 0u
                    default[EAN_13] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 2
                    config.maxLength = 20
                    config.options = 9u
                    default[MSI] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 2
                    config.maxLength = 10
                    config.options = 0u
                    default[CODABAR] = config

                    config = SymbologyConfig()
                    config.on = true
                    config.minLength = 2
                    config.maxLength = 32
                    config.options = 768u
                    default[CODE_11] = config
                }

                // These eight entries are the same for every device and are added after the
                // branch, so the map always ends up with all fifteen keys, each switched on.
                var config: SymbologyConfig
                config = SymbologyConfig()
                config.on = true
                config.minLength = 12
                config.maxLength = 12
                config.options = 0u
                default[UPC_E1] = config

                config = SymbologyConfig()
                config.on = true
                config.minLength = 1
                config.maxLength = 32
                config.options = 1u
                default[CODE_39] = config

                config = SymbologyConfig()
                config.on = true
                config.minLength = 2
                config.maxLength = 14
                config.options = 0u
                default[CODE_D25] = config

                config = SymbologyConfig()
                config.on = true
                config.minLength = 1
                config.maxLength = 14
                config.options = 1u
                default[CODE_I25] = config

                config = SymbologyConfig()
                config.on = true
                config.minLength = 2
                config.maxLength = 32
                config.options = 0u
                default[CODE_93] = config

                config = SymbologyConfig()
                config.on = true
                config.minLength = 1
                config.maxLength = 55
                config.options = 38u
                default[CODE_128] = config

                config = SymbologyConfig()
                config.on = true
                config.minLength = 1
                config.maxLength = 74
                config.options = 0u
                default[RSS] = config

                config = SymbologyConfig()
                config.on = true
                config.minLength = 2
                config.maxLength = 32
                config.options = 0u
                default[CODE_2D] = config

                // The result always holds fifteen entries; since it is a HashMap, its iteration
                // order is not defined.
                return default
            }
    }

    /**
     * Defaults to false, so a config read from JSON without the On key stays false.
     */
    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("IgnoreErrors")
    @SerializedName("IgnoreErrors")
    var ignoreErrors: Boolean = false

    /**
     * Starts empty rather than filled from defaultSymbologies, and an explicit JSON null leaves it
     * null, so readers should allow for both cases.
     */
    @JsonProperty("Symbologies")
    @SerializedName("Symbologies")
    var symbologies: HashMap<String, SymbologyConfig>? = HashMap()

}
