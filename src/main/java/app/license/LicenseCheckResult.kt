package app.license

import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus

/**
 * Contain data about the verification of a license
 *
 * @param status The status of the verification, null until one is known
 * @param ex If any, the raised exception
 */
class LicenseCheckResult(val status: LicenseVerificationStatus?, val ex: Exception?) {

    /**
     * The result kept for the contract: a verification that ended without a status counts as ERROR.
     */
    fun fixPermanentStatus(contract: String): LicenseCheckResult =
        if (status != null) this else LicenseCheckResult(LicenseVerificationStatus.ERROR, ex ?: Exception("no status for contract"))
}
