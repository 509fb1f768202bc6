/*
 * Retrofit GET on the relative path health that returns the raw response body, so callers can
 * judge whether the server answers.
 */
package fr.daltevio.holicensingmobilesdk.networking.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

internal interface ReachableApi {

    @GET(IS_REACHABLE)
    suspend fun isReachable(): Response<ResponseBody>

    companion object {
        const val IS_REACHABLE = "health"
    }

}
