/*
 * Requests a licence token by sending the master key and the current device description, and
 * returns a TokenResult in every case. That result is the parsed body, a fallback built from the
 * HTTP code, or an error result when the call throws.
 */
package fr.daltevio.holicensingmobilesdk.networking.repository

import android.util.Log
import app.licensing3.TokenResult
import fr.daltevio.holicensingmobilesdk.networking.api.TokenApi
import fr.daltevio.holicensingmobilesdk.tools.utils.ApiUtils
import fr.daltevio.holicensingmobilesdk.tools.utils.DeviceInfoProvider

internal class TokenRepositoryImpl(private val api: TokenApi) : TokenRepository {

    override fun generateToken() : TokenResult {
        try {
            // execute() runs the Retrofit call synchronously and blocks until the response
            // arrives, so callers must stay off the main thread.
            val response = api.generateToken(
                ApiUtils.instance.masterKey,
                DeviceInfoProvider.instance.deviceResult
            ).execute()
            if (!response.isSuccessful) {

                Log.w(
                    "HOLicensingAndroidSdk",
                    "TokenGeneration http Response is not a success : code = ${response.raw().code}"
                )
            }
            val tokenResult: TokenResult =
                response.body() ?: TokenResult(
                    response.isSuccessful,
                    "http result code : ${response.raw().code}",
                    null,
                )
            // Set on parsed and fallback results alike, so callers can tell a rejected master key
            // (HTTP 403) apart from other failures.
            tokenResult.invalidMasterKey = response.raw().code == 403
            return tokenResult
        } catch (e: java.lang.Exception) {
            Log.w("HOLicensingAndroidSdk", "TokenGeneration critical error", e)
            return TokenResult(
                false,
                e.toString(),
                null,
            )
        }
    }
}
