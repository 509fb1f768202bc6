/*
 * Picks a serial number provider from the device manufacturer string and falls back to a default
 * provider when no known name matches.
 */
package serial

import android.content.Context
import fr.daltevio.holicensingmobilesdk.business.specifics.implementations.DefaultSerialProvider
import fr.daltevio.holicensingmobilesdk.business.specifics.implementations.HoneywellSerialProvider
import fr.daltevio.holicensingmobilesdk.business.specifics.implementations.DrametixSerialProvider
import fr.daltevio.holicensingmobilesdk.business.specifics.implementations.ZebraSerialProvider

class SerialNumberFetcherFactory(private val context: Context, private val deviceManufacturer: String) {

    fun getSerialNumberFetcher(): SerialNumberFetcher {
        // Case-insensitive substring checks run top to bottom and the first match wins, so
        // "Honeywell" selects HoneywellSerialProvider and "Motorola" falls to the default.
        return when {
                deviceManufacturer.contains("ZEBRA", ignoreCase = true) -> ZebraSerialProvider(context)
                deviceManufacturer.contains("Honey", ignoreCase = true) -> HoneywellSerialProvider(
                    context
                )
                deviceManufacturer.contains("Drametix", ignoreCase = true) -> DrametixSerialProvider(
                    context
                )
                else -> DefaultSerialProvider(context)
            }
    }
}
