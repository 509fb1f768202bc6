/*
 * Repository contract for the license endpoints, with one shared implementation backed by
 * LicenseApi from the common Retrofit instance.
 */
package fr.daltevio.holicensingmobilesdk.networking.repository

import app.licensing3.AskForLicenseResult
import app.licensing3.RevocationLicenseResult
import app.licensing3.VerifyLicenseResult
import fr.daltevio.holicensingmobilesdk.networking.RetrofitProvider
import fr.daltevio.holicensingmobilesdk.networking.api.LicenseApi

internal interface LicenseRepository {

    /**
     * Unlike the two nullable methods, failures here surface as exceptions.
     */
    suspend fun getVerifyLicense(contractKey: String, token:String): VerifyLicenseResult
    suspend fun askForLicenseFile(contractKey: String, token:String): AskForLicenseResult?
    suspend fun revocationLicense(contractKey: String):RevocationLicenseResult?

    companion object {
        /*
            Lazily created singleton built on the shared Retrofit instance.
         */
        val instance: LicenseRepository by lazy {
            // Kotlin's default lazy mode is synchronized, so concurrent first accesses still build
            // only one implementation.
            LicenseRepositoryImpl(RetrofitProvider.Instance.getInstance().getRetrofit().create(LicenseApi::class.java))
        }
    }
}
