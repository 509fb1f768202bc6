/*
 * Declares shared API settings and connectivity checks, all served by the single ApiUtilsImpl
 * object through instance.
 */
package fr.daltevio.holicensingmobilesdk.tools.utils

import android.content.Context

interface ApiUtils {
    var masterKey: String
    var baseUrl: String
    var mContext: Context
    fun isConnected(): Boolean
    suspend fun isReachableUri(uri: String = baseUrl): Boolean
    companion object Instance {
        val instance: ApiUtils = ApiUtilsImpl
    }
}
