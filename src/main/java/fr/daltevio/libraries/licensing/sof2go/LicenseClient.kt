/*
 * Posts a registration code and a machine identifier to a licensing server and reports the outcome
 * through a LicenseCallback. validateRegistrationCode builds the form request and queues it on
 * Volley, with a VolleyResponseHandler that holds the callback. handleResponse parses a reply
 * string with RegistrationResponse, and handleNetworkError turns a VolleyError into a message.
 * Each of these two calls exactly one callback method.
 */
package fr.daltevio.libraries.licensing.sof2go

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import fr.daltevio.libraries.licensing.HOLicensingCommon
import java.net.URI

class LicenseClient {
    companion object LicenseCompanion {
        const val VXT_LICENSE_FILE = "_vxt_license.txt"
        const val TNX_LICENSE_FILE = "_tnx_license.txt"
        const val FIXED_SERIAL = "__eml__"
        const val VXT_AUTO_REGISTER_FILENAME = "_vxt_rc.txt"
        const val TNX_AUTO_REGISTER_FILENAME = "_tnx_rc.txt"
        const val AUTO_REGISTER_FILENAME = "_vxt_rc.txt"
        private const val URL_REG_CODE = "/LicenseRequestAkCP.php"
        private const val URL_ACTIVATION_KEY = "/LicenseRequestAk.php"
        private const val PARAM_QUANTITY = "1"
        private const val PARAM_LICENSE_CODE = "70"
        private const val DEFAULT_TIMEOUT = 31000

        /**
         * @param url URL of the licensing server, as read from the settings; the request goes to its host
         */
        @JvmOverloads
        fun validateRegistrationCode(context: Context, rc: String, muid: String, url: String?, callback: LicenseCallback, timeout: Int = DEFAULT_TIMEOUT) {
            // A new request queue is created on every call, so separate validations share no
            // queue.
            val mRequestQueue = Volley.newRequestQueue(context)
            val handler = VolleyResponseHandler(callback)
            val activationUrl = URI(HOLicensingCommon.getURL(url)).resolve(URL_ACTIVATION_KEY).toString()
            val postRequest: Request<String> = object : StringRequest(Method.POST, activationUrl, handler, handler) {
                // The form carries the code, an identifier count that is always "1", and the
                // identifier under index 0.
                public override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["txtRegCode"] = rc
                    params["txtMuidNumber"] = PARAM_QUANTITY
                    params["txtMuid_0"] = muid
                    return params
                }
            }
            // The timeout, in milliseconds, is Volley's initial socket timeout. Volley's default
            // retry count and backoff multiplier still apply, so the total wait can be longer.
            postRequest.retryPolicy = DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            mRequestQueue.add(postRequest)
        }

        fun handleResponse(callback: LicenseCallback, response: String) {
            val registrationResponse = RegistrationResponse(response)
            // A reply that fails to parse goes to onError with its text. Otherwise onSuccess
            // receives the code and the key.
            if (registrationResponse.hasError()) {
                callback.onError(registrationResponse.error)
            } else {
                callback.onSuccess(registrationResponse.regCode, registrationResponse.aK)
            }
        }

        fun handleNetworkError(callback: LicenseCallback, volleyError: VolleyError) {
            // The message names only the endpoint path, not the host. The status code is added
            // only when the server actually answered.
            var errMsg = "html msg: ${volleyError.message} --> url: $URL_ACTIVATION_KEY"
            if (volleyError.networkResponse != null) {
                errMsg += ": html err: " + volleyError.networkResponse.statusCode
            }
            callback.onNetworkError(errMsg)
        }
    }

    interface LicenseCallback {
        fun onError(error: String)

        fun onNetworkError(error: String)

        fun onSuccess(regCode: String, activationKey: String)
    }
}
