package app.license

import fr.daltevio.holicensingmobilesdk.enumeration.LicenseRevocationStatus

/**
 * Contain data about the revocation of a license
 * Contain the status of the revovation and the exception if one occurred
 *
 * @param status The status of the revovation
 * @param ex If any, the raised exception
 */
class RevocationResult(val status: LicenseRevocationStatus, val ex: Exception?)
