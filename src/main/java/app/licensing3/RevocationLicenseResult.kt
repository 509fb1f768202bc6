/*
 * Holds a revocation reply: a numeric validation status, its name under validationStatusName, a
 * success flag and error text.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class RevocationLicenseResult(
    @SerializedName("validationStatusName")
    val statusName:String?,
    @SerializedName("validationStatus")
    val validationStatus:Int,
    @SerializedName("succeeded")
    val succeeded:Boolean,
    @SerializedName("error")
    val error:String?
)
