/*
 * Pairs application and device details under the "ApplicationInfo" and "DeviceInfo" JSON keys.
 * Gson fills the nested objects, and outside code can only read them.
 */
package fr.daltevio.libraries.licensing.json

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class JsonAssignInformation : Serializable {
    @SerializedName("ApplicationInfo")
    var applicationInfo: JsonApplicationInfo? = null
        private set

    @SerializedName("DeviceInfo")
    var deviceInfo: JsonDeviceInformation? = null
        private set

    companion object {
        private const val serialVersionUID = -2159002876689910002L
    }
}
