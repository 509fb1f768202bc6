/*
 * Describes a device, including an RsaKey string, with capitalized JSON keys; InformationForAssign
 * nests it beside ApplicationInfo.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("Brand")
    val Brand:String?,
    @SerializedName("Description")
    val Description:String?,
    @SerializedName("Model")
    val Model:String?,
    @SerializedName("OS")
    val OS:String?,
    @SerializedName("SN")
    val SN:String?,
    @SerializedName("UUID")
    val UUID:String?,
    @SerializedName("RsaKey")
    val RsaKey:String?)
