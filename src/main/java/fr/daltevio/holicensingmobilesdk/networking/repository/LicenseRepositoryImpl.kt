/*
 * Calls LicenseApi on the IO dispatcher and unwraps each Retrofit Response into its body. A
 * non-2xx status or a missing body becomes an IllegalStateException that carries the HTTP code.
 * askForLicenseFile and revocationLicense print that exception, or any other, and return null.
 * getVerifyLicense prints it and rethrows it to the caller.
 */
package fr.daltevio.holicensingmobilesdk.networking.repository

import fr.daltevio.holicensingmobilesdk.networking.api.LicenseApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LicenseRepositoryImpl(private val api: LicenseApi) : LicenseRepository {

    override suspend fun askForLicenseFile(contractKey: String, token:String) =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.askForLicenseFile(contractKey)
                if (response.isSuccessful) {
                    // A 2xx response without a body, e.g. 204, is still treated as a failure.
                    response.body() ?: throw IllegalStateException("Body is null")
                } else {
                    throw IllegalStateException("Response is not a success : code = ${response.raw().code}")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                // Null here covers network errors, bad statuses and empty bodies alike, so callers
                // cannot tell them apart.
                null
            }
        }

    override suspend fun getVerifyLicense(contractKey: String, token: String) =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val response = api.getVerifyLicense(contractKey)
                if(response.isSuccessful) {
                    response.body()?: throw IllegalStateException("Body is null")
                } else {
                    throw IllegalStateException("Response is not a success : code = ${response.raw().code}")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                // Rethrown so that getVerifyLicense keeps a non-null return type and the caller
                // sees the cause.
                throw exception
            }
        }

    override suspend fun revocationLicense(contractKey: String) =
        withContext(Dispatchers.IO){
            return@withContext try{
                val response = api.revocationLicense(contractKey)
                if (response.isSuccessful) {
                    response.body() ?: throw IllegalStateException("Body is null")
                } else {
                    throw IllegalStateException("Response is not a success : code = ${response.raw().code}")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                // Same null contract as askForLicenseFile for every kind of failure.
                null
            }
        }

}
