/*
 * Retrofit endpoints that verify, request and revoke a license, each as a GET with the contract
 * key placed in the relative path.
 */
package fr.daltevio.holicensingmobilesdk.networking.api

import app.licensing3.AskForLicenseResult
import app.licensing3.RevocationLicenseResult
import app.licensing3.VerifyLicenseResult
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

internal interface LicenseApi {
    /**
     * Returning Response rather than the body means a non-2xx status does not throw, so callers
     * check isSuccessful.
     */
    @GET(VERIFY_LICENSE)
    suspend fun getVerifyLicense(@Path("contractKey") contractKey: String): Response<VerifyLicenseResult>

    @GET(ASK_FOR_LICENSE_FILE)
    suspend fun askForLicenseFile(@Path("contractKey") contractKey: String): Response<AskForLicenseResult>

    @GET(REVOCATION_LICENSE)
    suspend fun revocationLicense(@Path("contractKey") contractKey: String): Response<RevocationLicenseResult>

    companion object {
        // These paths are relative to the Retrofit base URL, and @Path substitutes {contractKey}
        // URL-encoded.
        const val VERIFY_LICENSE = "VerifyLicense/{contractKey}"
        const val ASK_FOR_LICENSE_FILE = "AskForLicenseFile/{contractKey}"
        const val REVOCATION_LICENSE = "RevocationLicense/{contractKey}"
    }
}
