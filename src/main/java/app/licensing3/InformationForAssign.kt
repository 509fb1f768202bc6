/*
 * Pairs ApplicationInfo and DeviceInfo under the JSON keys ApplicationInfo and DeviceInfo.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class InformationForAssign(
    @SerializedName("ApplicationInfo")
    val appInfo: ApplicationInfo,
    @SerializedName("DeviceInfo")
    val deviceInfo: DeviceInfo,
)
