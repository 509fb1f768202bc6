/*
 * Holds a token reply from JSON: a nullable success flag, error text and the token string.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class TokenResult(
    @SerializedName("succeeded")
    val succeeded:Boolean?,
    @SerializedName("error")
    val error:String?,
    @SerializedName("token")
    val token:String?,
) {
    /**
     * Has no SerializedName annotation, unlike the constructor properties, and starts false.
     */
    var invalidMasterKey:Boolean = false
}
