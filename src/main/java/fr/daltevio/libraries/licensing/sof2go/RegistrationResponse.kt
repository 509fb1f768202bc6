/*
 * Parses the server's text reply into either an error message or a registration code, identifier
 * and activation key. Parsing runs once, in the constructor, and hasError tells which fields are
 * filled.
 */
package fr.daltevio.libraries.licensing.sof2go

import android.util.Log

class RegistrationResponse(html: String) {
    var regCode = ""
        private set
    var aK = ""
        private set
    var mUID = ""
        private set
    var error = ""
        private set

    init {
        parseResponse(html)
    }

    private fun parseResponse(html: String) {
        val trimmedHtml = html.trim { it <= ' ' }
        val responses = trimmedHtml.split("<BR>".toRegex())
        // A reply with no "<BR>" has no payload part and is treated as a parse error.
        if (responses.size > 1) {
            if (responses[0].startsWith("ERROR=")) {
                // The error text is the first part, then a newline, then the second part.
                error = """
                ${responses[0]}
                
                """.trimIndent()
                error += responses[1]
            } else {
                try {
                    // Uses fixed widths: characters 0–16 are the code and 17–26 the identifier,
                    // and the key is the rest. For example, a 30-character part leaves a
                    // 3-character key, while a part under 27 characters throws and becomes
                    // PARSE_ERROR.
                    regCode = responses[1].substring(0, 17)
                    mUID = responses[1].substring(17, 27)
                    aK = responses[1].substring(27)
                } catch (e: Exception) {
                    e.printStackTrace()
                    error = PARSE_ERROR
                }
            }
        } else {
            error = PARSE_ERROR
        }
        // An error made only of whitespace counts as no error, both here and in hasError.
        if (!error.isBlank()) {
            Log.e("licensing", "html parse error: $html")
        }
    }

    fun hasError(): Boolean {
        return !error.isBlank()
    }

    companion object {
        const val PARSE_ERROR = "parse error"
    }
}
