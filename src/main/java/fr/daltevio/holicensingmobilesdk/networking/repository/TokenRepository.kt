/*
 * Exposes one lazily built token repository for the process, whose implementation uses the shared
 * Retrofit instance to create its TokenApi service.
 */
package fr.daltevio.holicensingmobilesdk.networking.repository

import app.licensing3.TokenResult
import fr.daltevio.holicensingmobilesdk.networking.RetrofitProvider
import fr.daltevio.holicensingmobilesdk.networking.api.TokenApi

interface TokenRepository {
    companion object {
        val instance: TokenRepository by lazy {
            TokenRepositoryImpl(RetrofitProvider.Instance.getInstance().getRetrofit().create(TokenApi::class.java))
        }
    }

    fun generateToken(): TokenResult
}
