/*
 * Checks a decrypted license against this device and app, returning the first failing status in a
 * fixed order: device UUID, contract key, validity dates, package name or application id, major
 * version, then the device clock state. The status is OK only when every check passes. Flags in
 * the license's verificationMode decide which app checks run. The live values come from
 * DeviceInfoProvider.instance on each read of licenseStatus.
 */
package fr.daltevio.holicensingmobilesdk.business

import android.util.Log
import app.license.LicenseCheckResult
import app.license.LicenseFile
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationMode
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import fr.daltevio.holicensingmobilesdk.tools.utils.DateUtils
import fr.daltevio.holicensingmobilesdk.tools.utils.DeviceInfoProvider

class LicenseValidator(
    private val licenseInfo: LicenseFile,
    private val contractKey: String,
    private val deviceUuid: String
) {

    // compares the parts before the first dot (major versions)
    private fun isInvalidVersion(licenseVersion: String, currentVersion: String): Boolean {
        return try {
            // For example "2.4.1" against "2.0" compares "2" with "2" and is valid, while "3.0"
            // against "2.9" is invalid; a version without a dot is compared whole.
            licenseVersion.substringBefore(".") != currentVersion.substringBefore(".")
        } catch (ex : Exception) {
            true
        }
    }

    /**
     * A getter, so each access reruns all checks and reads the current date and device state
     * afresh.
     */
    val licenseStatus: LicenseCheckResult
        get() = try {
            var now = DateUtils.getDateNow()
            // The license's packageName is used as a regular expression and built before any
            // check, so a malformed pattern gives ERROR even on a UUID mismatch; matches() needs
            // the whole package name to match.
            val packageNameFormat = Regex(licenseInfo.packageName)
            if (licenseInfo.deviceUuid.compareTo(deviceUuid) != 0) {
                LicenseCheckResult(LicenseVerificationStatus.INVALID_DEVICE_UUID, java.lang.Exception("UUID of License file and device is different"))
            } else if (licenseInfo.contractKey.compareTo(contractKey) != 0) {
                LicenseCheckResult(LicenseVerificationStatus.UNKNOWN_CONTRACT_KEY, null)
            } else if (licenseInfo.beginDate.compareTo(now) > 0 || licenseInfo.endDate.compareTo(now) < 0) {
                // Reached when now is before beginDate or after endDate; a date equal to now on
                // either bound passes.
                LicenseCheckResult(LicenseVerificationStatus.VALIDITY_DATES_MISMATCH, null)
            } else if (LicenseVerificationMode.hasPackageNameVerif(licenseInfo.verificationMode)
                && !packageNameFormat.matches(DeviceInfoProvider.instance.packageName) ||
                LicenseVerificationMode.hasAppIdVerif(licenseInfo.verificationMode) &&
                licenseInfo.applicationId != DeviceInfoProvider.instance.applicationId) {

                // && binds tighter than ||, so this fires when the package check is enabled and
                // fails, or when the application-id check is enabled and the ids differ.
                LicenseCheckResult(LicenseVerificationStatus.INVALID_APPLICATION, null)
            } else if (LicenseVerificationMode.hasAppVersionVerif(licenseInfo.verificationMode) &&
                isInvalidVersion(licenseInfo.applicationVersion, DeviceInfoProvider.instance.applicationVersion)
                )
            {
                LicenseCheckResult(LicenseVerificationStatus.INVALID_MAJOR_VERSION, Exception("The version of the application provided does not correspond to the expected version. Provided: ${DeviceInfoProvider.instance.applicationVersion}, Expected: ${licenseInfo.applicationVersion}"))
            } else {
                // Clock checks run only once every license check has passed, so these statuses are
                // reported only for an otherwise valid license.
                if (DeviceInfoProvider.instance.hasDeviceDateChanged)
                    LicenseCheckResult(LicenseVerificationStatus.DEVICE_DATE_HAS_CHANGED, null)
                else if (!DeviceInfoProvider.instance.hasDeviceAutoDateTime)
                        LicenseCheckResult(LicenseVerificationStatus.DEVICE_DATE_AUTO_DISABLE, null)
                else
                    LicenseCheckResult(LicenseVerificationStatus.OK, null)

            }
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "unable to verify license locally", e)
            LicenseCheckResult(LicenseVerificationStatus.ERROR, e)
        }


}
