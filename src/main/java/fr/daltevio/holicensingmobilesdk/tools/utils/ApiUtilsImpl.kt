/*
 * Holds the SDK's master key, base URL and Context in one object. It checks the network first on
 * the device and then by asking the server through the reachability repository.
 */
package fr.daltevio.holicensingmobilesdk.tools.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import fr.daltevio.holicensingmobilesdk.networking.repository.ReachableRepository

object ApiUtilsImpl : ApiUtils {
    /**
     * Must be assigned before isConnected or isReachableUri run, or the lateinit access throws.
     */
    override lateinit var mContext: Context
    override lateinit var masterKey: String
    override lateinit var baseUrl: String

    override suspend fun isReachableUri(uri: String) : Boolean {
        // Skips the network request entirely when the device reports no active connection.
        if(!isConnected()){
            return false
        }

        return try {
            ReachableRepository.instance.isReachable()
        }catch (e : Exception){
            Log.e("HOLicensingAndroidSdk", "UnReachableUri", e)
            false
        }
    }

    override fun isConnected(): Boolean {
         val connectivityManager =
         (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) ?: return false) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo ?: return false
        return activeNetwork.isConnectedOrConnecting
    }
}
