/*
 * Fetches a token from TokenRepository and keeps the last one received. Any failure is logged and
 * returned as an unsuccessful TokenResult rather than thrown.
 */
package fr.daltevio.holicensingmobilesdk.business

import android.util.Log
import app.licensing3.TokenResult
import fr.daltevio.holicensingmobilesdk.networking.repository.TokenRepository

class TokenProvider : TokenGenerator {

    private var token: String = ""

    override fun generateToken(): TokenResult? {
        var tokenResult: TokenResult?
        try {
            val tokenRepo = TokenRepository.instance
            tokenResult = tokenRepo.generateToken()
            tokenResult?.apply {
                // Inside apply, token is the result's own nullable property; a null token or a
                // null result leaves the stored value unchanged.
                token?.let { this@TokenProvider.token(it) }
            }
        }
        catch (e : Exception) {
            val err = Exception("Error for token generation", e)
            Log.e("HOLicensingAndroidSdk", err.message, err)
            tokenResult = TokenResult(false,err.toString(), null)
        }

        return tokenResult
    }

    fun token(token: String) {
        this.token = token
    }
}
