/*
 * Contract for asking whether the licensing server answers, exposed through one shared
 * implementation built over ReachableApi.
 */
package fr.daltevio.holicensingmobilesdk.networking.repository

import fr.daltevio.holicensingmobilesdk.networking.RetrofitProvider
import fr.daltevio.holicensingmobilesdk.networking.api.ReachableApi

internal interface ReachableRepository {

    /**
     * Reduces reachability to a Boolean instead of exposing the HTTP response.
     */
    suspend fun isReachable(): Boolean

    companion object {
        /*
            Lazily created singleton built on the shared Retrofit instance.
         */
        val instance: ReachableRepository by lazy {
            // The default synchronized lazy builds this once, even on concurrent first access.
            ReachableRepositoryImpl(RetrofitProvider.Instance.getInstance().getRetrofit().create(ReachableApi::class.java))
        }
    }
}
