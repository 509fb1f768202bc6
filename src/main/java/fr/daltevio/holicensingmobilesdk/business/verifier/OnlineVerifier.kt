/*
 * Verifies a license with the server and keeps the local license file in line with the answer. The
 * repository call returns a validation code that is mapped to LicenseVerificationStatus. Accepted
 * codes replace the local file with a fresh download and record the sync time, while every other
 * code deletes the local file and passes the server's error on. A static authenticator hook is set
 * for the duration of the call, so a failure caused by a rejected master key is reported as
 * INVALID_MASTERKEY rather than ERROR.
 */
package fr.daltevio.holicensingmobilesdk.business.verifier

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import app.license.LicenseCheckResult
import fr.daltevio.holicensingmobilesdk.business.LicenseFileManager
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import fr.daltevio.holicensingmobilesdk.networking.LicenseAuthenticator
import fr.daltevio.holicensingmobilesdk.networking.repository.LicenseRepository
import fr.daltevio.holicensingmobilesdk.tools.utils.DeviceInfoProvider
import java.util.Date

/**
 * Verify Licence on server
 */
internal class OnlineVerifier(private val context: Context) : Verifier {

    override suspend fun verify(serialNumber: String, masterKey: String): LicenseCheckResult {
        // Set only by the hook below, when the authenticator reports an invalid master key during
        // this call.
        var badMasterKey = false

        return try {
            // The hook is a shared static slot, installed before the request and cleared in
            // finally whatever the outcome.
            LicenseAuthenticator.authInvalidMasterKeyFound = {
                badMasterKey = true
            }
            val verificationResult = LicenseRepository.instance
                .getVerifyLicense(serialNumber, masterKey)

            // The !! on validationStatus below makes a null response throw, which ends in the
            // catch as ERROR or INVALID_MASTERKEY.
            val licenseFileManager = LicenseFileManager(
                context,
                serialNumber, masterKey
            )
            // Handle response
            val verificationStatus = LicenseVerificationStatus.fromInt(
                verificationResult?.validationStatus!!
            )

            // 1. Update local file if license OK
            if (verificationStatus == LicenseVerificationStatus.OK ||
                verificationStatus == LicenseVerificationStatus.INVALID_DEVICE_UUID ||
                verificationStatus == LicenseVerificationStatus.VALIDITY_DATES_MISMATCH
            ) {
                // 1-1. Delete local license file
                if (licenseFileManager.hasLicenseFile) {
                   // The old file is removed before downloading, so a failed download leaves no
                   // local license.
                   licenseFileManager.deleteLicenseFile()
                }

                // 1-2. Download current license
                val fileStatus = licenseFileManager.downloadLicenseFile()
                // The result reflects the download, not the server check: a server
                // INVALID_DEVICE_UUID followed by a successful download is reported as OK.
                when (fileStatus.status) {
                   LicenseVerificationStatus.OK -> {
                        // Register sync date
                        DeviceInfoProvider.instance.mContext
                            .getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit {
                                // Stores the time of this successful sync, in milliseconds since
                                // the epoch, under LastOfflineCheck.
                                putLong("LastOfflineCheck", Date().time)
                            }

                        LicenseCheckResult(fileStatus.status, null)
                    }

                    LicenseVerificationStatus.NO_LICENSE_AVAILABLE -> {
                        LicenseCheckResult(
                            fileStatus.status,
                            Exception("No License available on server")
                        )
                    }

                    else -> {
                        LicenseCheckResult(
                            fileStatus.status,
                            Exception(
                                "Unable to update local license file or download license file : ${fileStatus.ex?.message}"
                            )
                        )
                    }
                }
            } else { // Error notified, delete local file
                // Any other server status removes the local file, so no outdated license remains
                // for local checks.
                licenseFileManager.deleteLicenseFile()
                LicenseCheckResult(verificationStatus, Exception(verificationResult?.error))
            }
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "Unable to verify license online", e)
            // INVALID_MASTERKEY is chosen only if the hook ran before the failure; every other
            // exception maps to ERROR.
            val errorStatus = if(badMasterKey) LicenseVerificationStatus.INVALID_MASTERKEY else LicenseVerificationStatus.ERROR
            LicenseCheckResult(
                errorStatus,
                e
            )
        } finally {
            LicenseAuthenticator.authInvalidMasterKeyFound = null
        }
    }
}
