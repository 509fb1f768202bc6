/*
 * Holds an application's Id, Version and PackageName under capitalized JSON keys for Gson.
 */
package app.licensing3

import com.google.gson.annotations.SerializedName

data class ApplicationInfo(
    @SerializedName("Id")
    val Id:String?,
    @SerializedName("Version")
    val Version:String?,
    @SerializedName("PackageName")
    val PackageName:String?){
}
