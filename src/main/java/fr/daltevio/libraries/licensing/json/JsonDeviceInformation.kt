/*
 * Holds device details read from JSON, one nullable string per key named in @SerializedName. Gson
 * sets the fields by reflection despite the private setters. Any key missing from the JSON leaves
 * its field null.
 */
package fr.daltevio.libraries.licensing.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class JsonDeviceInformation : Serializable {
    @SerializedName("UUID")
    var uuid: String? = null
        private set

    @SerializedName("Brand")
    var brand: String? = null
        private set

    @SerializedName("Model")
    var model: String? = null
        private set

    @SerializedName("Description")
    var description: String? = null
        private set

    @SerializedName("OS")
    var operatingSystem: String? = null
        private set

    @SerializedName("SN")
    var serialNumber: String? = null
        private set

    @SerializedName("RsaKey")
    var rsaKey: String? = null
        private set

    companion object {
        /**
         * Fixed serialization id, so Java serialization checks this exact class shape.
         */
        private const val serialVersionUID = -2159002876689910000L
    }
}
