/*
 * Maps a device record read from JSON, combining the device fields with the app version, package
 * name, app id and RSA key.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class DeviceResult (
    @SerializedName("uuid")
    val UUID:String?,
    @SerializedName("brand")
    val Brand:String?,
    @SerializedName("Model")
    val Model:String?,
    @SerializedName("sn")
    val SN:String?,
    @SerializedName("os")
    val OS:String?,
    @SerializedName("appversion")
    val AppVersion:String?,
    @SerializedName("packagename")
    val PackageName:String?,
    @SerializedName("appId")
    val AppId:String?,
    @SerializedName("rsaKey")
    val RsaKey:String?
)
