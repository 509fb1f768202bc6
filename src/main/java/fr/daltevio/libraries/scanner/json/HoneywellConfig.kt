/*
 * Serializable Honeywell settings holder whose On, MACAddress and Profiles properties map to the
 * same JSON keys in both Jackson and Gson, with Jackson writing them in that order.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonPropertyOrder("On", "MACAddress", "Profiles")
class HoneywellConfig : Serializable {
    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    @JsonProperty("MACAddress")
    @SerializedName("MACAddress")
    var macAddress: String? = "02:00:00:00:00:00"

    @JsonProperty("Profiles")
    @SerializedName("Profiles")
    var profiles: Array<HoneywellConfigProfile>? = null

    companion object {
        private const val serialVersionUID = -2847392387423894723L
    }
}
