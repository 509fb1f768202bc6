/*
 * Holds a license verification reply, with Gson mapping the JSON fields validationStatusName,
 * validationStatus, succeeded and error onto it.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class VerifyLicenseResult(
    @SerializedName("validationStatusName")
    val statusName: String?,
    @SerializedName("validationStatus")
    val validationStatus: Int,
    @SerializedName("succeeded")
    val succeeded: Boolean,
    @SerializedName("error")
    val error: String?
)
