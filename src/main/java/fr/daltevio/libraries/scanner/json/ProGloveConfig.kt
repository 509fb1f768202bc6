/*
 * Serializable ProGlove settings holding an On flag, an intent category and a timeout, each mapped
 * to the same capitalised JSON key for Jackson and Gson.
 */
package fr.daltevio.libraries.scanner.json

import android.content.Intent.CATEGORY_DEFAULT

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonPropertyOrder("On", "IntentScanners")
class ProGloveConfig : Serializable {

    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("Category")
    @SerializedName("Category")
    var category: String = CATEGORY_DEFAULT

    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    var timeout: Int = DEFAULT_TIMEOUT

    companion object {
        const val DEFAULT_TIMEOUT = 7000

        private const val serialVersionUID = -2420348029482043873L
    }
}
