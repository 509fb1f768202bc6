package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.HashMap

/**
 * Configuration pour le Scanner Zebra
 *
 *
 * Cette classe contient les informations de configuration du scanner pour un profil donné
 *
 */
@JsonPropertyOrder(value = ["On", "ProfileName", "ScannerIdentifiers", "UseWithPackages",
    "StartEnabled", "OverwriteExistingProfile", "PickList", "ConnectionIdleTime",
    "IgnoreOffendingAppsList", "Symbologies"])
class ZebraConfigProfile : Serializable {
    //Propriétés du JSONObject correspondant à la configuration
    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("ProfileName")
    @SerializedName("ProfileName")
    var profileName: String? = null

    /**
     * The default equals SCANNER_IDENTIFIER_INTERNAL_IMAGER. A document without this key keeps it,
     * while an explicit null replaces it, hence the nullable type.
     */
    @JsonProperty("ScannerIdentifiers")
    @SerializedName("ScannerIdentifiers")
    var scannerIdentifiers: Array<String>? = arrayOf("INTERNAL_IMAGER")

    /**
     * Not listed in JsonPropertyOrder, so Jackson writes DefaultDelay after the ordered keys.
     * Keeps DEFAULT_DELAY when the key is absent.
     */
    @JsonProperty("DefaultDelay")
    @SerializedName("DefaultDelay")
    var defaultDelay: Int = DEFAULT_DELAY

    /**
     * Stays null when the key is absent; no empty map is created.
     */
    @JsonProperty("UseWithPackages")
    @SerializedName("UseWithPackages")
    var useWithPackages: HashMap<String, Array<String>>? = null

    @JsonProperty("StartEnabled")
    @SerializedName("StartEnabled")
    var startEnabled: Boolean = false

    @JsonProperty("OverwriteExistingProfile")
    @SerializedName("OverwriteExistingProfile")
    var overwriteExistingProfile: Boolean = false

    /** Mode PickList  */
    @JsonProperty("PickList")
    @SerializedName("PickList")
    var pickList: Int = 0

    @JsonProperty("ConnectionIdleTime")
    @SerializedName("ConnectionIdleTime")
    var connectionIdleTime: Int = 0

    @JsonProperty("IgnoreOffendingAppsList")
    @SerializedName("IgnoreOffendingAppsList")
    var ignoreOffendingAppsList: Boolean = false

    /**
     * Null by default, so a profile read without Symbologies carries no symbology settings at all.
     */
    @JsonProperty("Symbologies")
    @SerializedName("Symbologies")
    var symbologies: SymbologiesConfig? = null

    /**
     * The identifier values, not the constant names, are what ScannerIdentifiers holds:
     * SCANNER_IDENTIFIER_BLUETOOTH_RS507 stores "BLUETOOTH_SSI". PickList takes one of the
     * PICKLIST_* values, 0 to 2. Its default 0 is PICKLIST_DISABLED, and no range check is made.
     */
    companion object {
        //region Constantes
        //Identifiants de scanner Zebra
        /** Identifiant pour l'imageur intégré  */
        const val SCANNER_IDENTIFIER_INTERNAL_IMAGER = "INTERNAL_IMAGER"

        /** Identifiant pour la caméra intégrée  */
        const val SCANNER_IDENTIFIER_INTERNAL_CAMERA = "INTERNAL_CAMERA"

        /** Identifiant pour le laser intégré  */
        const val SCANNER_IDENTIFIER_INTERNAL_LASER = "INTERNAL_LASER"

        /** Identifiant pour le scanner sur la gamme RS6000 (Bluetooth)  */
        const val SCANNER_IDENTIFIER_BLUETOOTH_RS6000 = "BLUETOOTH_RS6000"

        /** Identifiant pour le scanner sur la gamme DS3678 (Bluetooth)  */
        const val SCANNER_IDENTIFIER_BLUETOOTH_DS3678 = "BLUETOOTH_DS3678"

        /** Identifiant pour le scanner sur la gamme RS507 (Bluetooth)  */
        const val SCANNER_IDENTIFIER_BLUETOOTH_RS507 = "BLUETOOTH_SSI"

        /** Identifiant pour le scanner sur la gamme RS5100 (Bluetooth)  */
        const val SCANNER_IDENTIFIER_BLUETOOTH_RS5100 = "BLUETOOTH_RS5100"

        /** Identifiant pour le scanner sur la gamme DS3608 (USB)  */
        const val SCANNER_IDENTIFIER_USB_SSI_DS3608 = "USB_SSI_DS3608"

        /** Identifiant pour le scanner sur la gamme RS5000 (enfichable)  */
        const val SCANNER_IDENTIFIER_PLUGGABLE_SSI_RS5000 = "PLUGGABLE_SSI_RS5000"

        /** Identifiant pour le scanner série  */
        const val SCANNER_IDENTIFIER_SERIAL_SSI = "SERIAL_SSI"

        /** Identifiant pour le scanner enfichable  */
        const val SCANNER_IDENTIFIER_PLUGGABLE_SSI = "PLUGGABLE_SSI"

        /** Identifiant du scanner Bluetooth d'origine "générique" de Zebra  */
        const val SCANNER_IDENTIFIER_BLUETOOTH_SCANNER = "BLUETOOTH_ZEBRA"

        //Identifiants de PickList
        /** Mode PickList Disabled  */
        const val PICKLIST_DISABLED = 0

        /** Mode PickList Hardware  */
        const val PICKLIST_HARDWARE = 1

        /** Mode PickList Software  */
        const val PICKLIST_SOFTWARE = 2

        /** Délai par défaut  */
        const val DEFAULT_DELAY = 3500

        /**
         * La classe implémente l'interface Serializable
         */
        private val serialVersionUID = -3883745897345634443L
    }
}
