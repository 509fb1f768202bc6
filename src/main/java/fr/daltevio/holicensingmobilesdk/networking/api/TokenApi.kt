/*
 * Retrofit POST to GetToken/{masterKey} that sends the device data through the converter as the
 * request body.
 */
package fr.daltevio.holicensingmobilesdk.networking.api

import app.licensing3.DeviceResult
import app.licensing3.TokenResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface TokenApi {
    /**
     * Returns a Call instead of suspending, so it can be executed synchronously outside a
     * coroutine.
     */
    @POST(GENERATE_TOKEN)
    fun generateToken(@Path("masterKey") masterKey: String, @Body deviceUtils: DeviceResult): Call<TokenResult>

    companion object {
        const val GENERATE_TOKEN = "GetToken/{masterKey}"
    }
}
