/*
 * Base for per-device serial lookups that suspend and may return null.
 */
package serial

import android.content.Context

abstract class SerialNumberFetcher(val context: Context) {

    abstract suspend fun getSpecificSerialNumber(): String?
}
