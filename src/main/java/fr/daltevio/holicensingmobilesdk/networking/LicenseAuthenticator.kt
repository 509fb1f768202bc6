/*
 * OkHttp authenticator that reacts to a 401 response by asking the TokenProvider for a fresh token
 * and retrying the request with a bearer Authorization header. When token generation fails with an
 * invalid master key, it calls the shared static callback instead. Every other outcome returns
 * null, which makes OkHttp stop and hand the 401 back to the caller.
 */
package fr.daltevio.holicensingmobilesdk.networking

import fr.daltevio.holicensingmobilesdk.business.TokenProvider
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class LicenseAuthenticator(
    private val service: TokenProvider
) : Authenticator {

    companion object {
        /**
         * Shared by all instances and invoked only on an invalid master key.
         */
        var authInvalidMasterKeyFound: ((Unit) -> Unit)? = null
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        return when (response.code) {
            401 -> {
                // Runs on the calling OkHttp thread, and a null result or a null succeeded throws.
                val result = service.generateToken()!!
                if (result.succeeded!!) {
                    response.request.newBuilder().addHeader(
                        "Authorization",
                        "Bearer ${result.token}"
                    ).build()
                } else {
                    if (result.invalidMasterKey) {
                        authInvalidMasterKeyFound?.invoke(Unit)
                    }
                    null
                }
            }
            else -> null
        }
    }
}
