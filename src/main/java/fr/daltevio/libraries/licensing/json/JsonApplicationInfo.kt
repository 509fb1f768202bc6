/*
 * Holds application details read from JSON. Gson maps each key named in @SerializedName and fills
 * the fields by reflection, while the private setters leave outside code read-only access.
 */
package fr.daltevio.libraries.licensing.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class JsonApplicationInfo : Serializable {
    @SerializedName("PackageName")
    var packagename: String? = null
        private set

    @SerializedName("Id")
    var appId: String? = null
        private set

    @SerializedName("Version")
    var appversion: String? = null
        private set

    companion object {
        private const val serialVersionUID = -2159002876689910001L
    }
}
