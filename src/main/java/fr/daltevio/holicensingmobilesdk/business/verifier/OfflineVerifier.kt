/*
 * Checks a license against the locally stored license file. LicenseFileManager, built from the
 * serial number and master key, reads the file, and LicenseValidator computes its status. For a
 * license not flagged as offline whose status carries warnings only, a per-file verification
 * counter is compared with the allowed offline count and then incremented. A missing file gives
 * NO_LICENSE_AVAILABLE, and any exception gives ERROR.
 */
package fr.daltevio.holicensingmobilesdk.business.verifier

import android.content.Context
import android.util.Log
import app.license.LicenseCheckResult
import fr.daltevio.holicensingmobilesdk.business.LicenseFileManager
import fr.daltevio.holicensingmobilesdk.business.LicenseValidator
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus

/**
 * Verify input key on local license file
 */
internal class OfflineVerifier(private val context: Context) : Verifier {

    override suspend fun verify(serialNumber: String, masterKey: String): LicenseCheckResult {
        try {
            val licenseFileManager = LicenseFileManager(
                context,
                serialNumber, masterKey
            )
            // Analyze local file
            if (licenseFileManager.hasLicenseFile) {
                val objectLicense = licenseFileManager.readLicense()
                val status = LicenseValidator(
                    objectLicense,
                    serialNumber,
                    masterKey
                ).licenseStatus
                // Check local license
                if (status.status!!.hasWarningOnly && !objectLicense.isOfflineLicense) {
                    // Increment offline count if local verification has succeeded.
                    if (objectLicense.currentVerificationCount >= objectLicense.offlineCount) {
                        return LicenseCheckResult(
                            LicenseVerificationStatus.OFF_LINE_COUNT_EXCEEDED,
                            Exception("Number off line count exceeded")
                        )
                    }
                    licenseFileManager.incrementVerificationCount()
                }
                // The validator's status is returned unchanged, whether or not the counter was
                // incremented.
                return status
            } else {
                return LicenseCheckResult(
                    LicenseVerificationStatus.NO_LICENSE_AVAILABLE,
                    Exception("Unable to reach server")
                )
            }
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "unable to verify license locally", e)
            return LicenseCheckResult(LicenseVerificationStatus.ERROR, e)
        }
    }
}
