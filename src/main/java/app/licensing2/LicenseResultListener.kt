package app.licensing2

import fr.daltevio.libraries.licensing.HOLicensing

/**
 * Receives the licence information that a licence check produced (null when there is none).
 */
interface LicenseResultListener {
    fun postResult(info: HOLicensing.HOLicenseInfo?)
}
