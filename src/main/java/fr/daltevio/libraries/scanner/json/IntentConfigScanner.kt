/*
 * Serializable definition of one intent-based scanner, whose seven properties map to the same
 * capitalised JSON keys in Jackson and Gson and are written by Jackson in the listed order.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonPropertyOrder("On", "StartEnabled", "Action", "Extra", "CodeType", "HasCategory", "Category")
class IntentConfigScanner : Serializable {
    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("StartEnabled")
    @SerializedName("StartEnabled")
    var startEnabled: Boolean = false

    @JsonProperty("Action")
    @SerializedName("Action")
    var action: String? = null

    @JsonProperty("Extra")
    @SerializedName("Extra")
    var extra: String? = null

    @JsonProperty("CodeType")
    @SerializedName("CodeType")
    var codeType: String? = null

    @JsonProperty("HasCategory")
    @SerializedName("HasCategory")
    var hasCategory: Boolean = false

    @JsonProperty("Category")
    @SerializedName("Category")
    var category: String? = null

    companion object {
        private const val serialVersionUID = -2347296432342342323L
    }
}
