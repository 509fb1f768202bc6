/*
 * Serializable on and start-enabled flags under the On and StartEnabled keys for both Jackson and
 * Gson; the other names in the property order have no matching property in this class.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonPropertyOrder("On", "StartEnabled", "Action", "Extra", "CodeType", "HasCategory", "Category")
class IntentDrametixConfig : Serializable {

    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("StartEnabled")
    @SerializedName("StartEnabled")
    var startEnabled: Boolean = false

    companion object {
        private const val serialVersionUID = -8234758923753473742L
    }
}
