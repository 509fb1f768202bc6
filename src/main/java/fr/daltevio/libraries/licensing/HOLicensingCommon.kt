package fr.daltevio.libraries.licensing

import android.annotation.SuppressLint
import android.content.Context
import fr.daltevio.holicensingmobilesdk.business.HOLicensingSDKManager
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import java.io.File

/**
 * Licensing server access for one application id, and the automatic licensing from dropped files
 *
 * @param url URL of the licensing server, as read from the settings
 */
open class HOLicensingCommon(context: Context, url: String?, appId: Int) {
    // The vendor's master key is not part of these sources: without it a token request can only be refused.
    val licenseManager = HOLicensingSDKManager(context, getURL(url), "", appId)

    /**
     * What the automatic licensing needs: the application ids to try, the device serial, the
     * server URL, the folder of the contract files and the folder of the dropped licence files
     */
    class HOLicenseData(
        val context: Context,
        val appIds: IntArray,
        val serial: String,
        val url: String?,
        val tnxFolder: String,
        val dataFolder: String
    ) {
        var listener: HOLicenseListener? = null
            private set

        fun setListener(listener: HOLicenseListener) {
            this.listener = listener
        }
    }

    class HOLicenseDataResult(val hoLicensing: HOLicensing, val isLicensed: Boolean, val contract: String)

    interface HOLicenseListener {
        fun onLicenseResult(result: HOLicenseDataResult)
    }

    companion object {
        val TNX_ID_LICENSES = intArrayOf(1, 2)

        fun getURL(url: String?): String = url?.trim() ?: ""

        fun isLicenseFile(file: File): Boolean =
            file.isFile && file.name.startsWith("license-") && file.name.endsWith(".lic")

        /**
         * Check the dropped contract (or the contract named by a dropped licence file, or the saved
         * one) and report the result to the listener
         */
        fun holAutoLicensing(data: HOLicenseData, license: String) {
            val found = license.ifEmpty { HOLicensing.checkForLicenseFile(data.context) ?: "" }
            val licensing = HOLicensing.findLicense(data.context, data.appIds, data.serial, data.url, found.ifEmpty { null })
                ?: return
            val contract = found.ifEmpty { licensing.getContract() }
            data.listener?.onLicenseResult(
                HOLicenseDataResult(licensing, licensing.lastHOLStatus == LicenseVerificationStatus.OK, contract)
            )
        }

        @SuppressLint("ApplySharedPref")
        fun removeAllContracts(context: Context) {
            SecurePreferences.SecurePref.getSecurePreferences(context)?.let {
                val editor = it.edit()
                for (appId in TNX_ID_LICENSES) {
                    editor.remove("${appId}c")
                }
                editor.commit()
            }
        }
    }
}
