/*
 * Serializable switch for intent-based scanners, holding an On flag and an optional array of
 * scanner definitions, named the same way for Jackson and Gson.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonPropertyOrder("On", "IntentScanners")
class IntentConfig : Serializable {

    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("IntentScanners")
    @SerializedName("IntentScanners")
    var intentScanners: Array<IntentConfigScanner>? = null

    companion object {
        private const val serialVersionUID = -2347296438763428323L
    }
}
