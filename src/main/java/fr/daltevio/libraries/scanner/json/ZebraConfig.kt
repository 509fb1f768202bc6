/*
 * Top-level Zebra scanner settings: an on switch, an intent receiver and a list of profiles, with
 * keys mapped for both Jackson and Gson. Each profile is a ZebraConfigProfile.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Configuration du scanner Zebra
 *
 */
@JsonPropertyOrder(value = ["On", "Profiles", "IntentReceiver"])
class ZebraConfig : Serializable {
    //Propriétés du JSONObject
    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("IntentReceiver")
    @SerializedName("IntentReceiver")
    var intentReceiver: ScannerIntentReceiver? = null

    /**
     * Nullable with a default of null, so a JSON document without a "Profiles" key leaves it null
     * rather than empty.
     */
    @JsonProperty("Profiles")
    @SerializedName("Profiles")
    var profiles: Array<ZebraConfigProfile>? = null

    companion object {
        /**
         * La classe implémente l'interface Serializable
         */
        private val serialVersionUID = -2837492355647683432L
    }
}
