/*
 * Carries a license request's outcome from JSON: the generated file's name and content, a numeric
 * generation status with its name, a success flag and error text.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class AskForLicenseResult (
    @SerializedName("fileName")
    val fileName:String?,
    @SerializedName("fileContent")
    val fileContent:String?,
    @SerializedName("generationStatusName")
    val generationStatusName:String?,
    @SerializedName("generationStatus")
    val generationStatus:Int,
    @SerializedName("hasDeviceExtraInformations")
    val hasDeviceExtraInformation:Boolean,
    @SerializedName("succeeded")
    val succeeded:Boolean,
    @SerializedName("error")
    val error:String?
)
