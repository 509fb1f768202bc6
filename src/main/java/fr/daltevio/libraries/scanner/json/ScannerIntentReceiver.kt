/*
 * Describes the Intent used to deliver scans: its action, its category and a delivery mechanism
 * kept as a text name. convertDelivery turns that name into a numeric code. The name is compared
 * case-insensitively, and any unknown value still yields a usable code.
 */
package fr.daltevio.libraries.scanner.json

import android.content.Intent
import android.util.Log

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Locale

@JsonPropertyOrder("Action", "Category", "DeliveryMechanism")
class ScannerIntentReceiver : Serializable {

    companion object {
        private const val serialVersionUID = -4353456465465464544L
        private const val TAG = "ScannerIntentReceiver"

        const val DEFAULT_ACTION = "fr.daltevio.libraries.scanners.BARCODE"
        const val DELIVERY_MECHANISM_BROADCAST = "broadcast"
        const val DELIVERY_MECHANISM_SERVICE = "service"
        const val DELIVERY_MECHANISM_FOREGROUND_SERVICE = "foreground_service"
        const val DELIVERY_MECHANISM_ACTIVITY = "activity"

        // Maps a delivery mechanism name to its numeric code (activity 0, service 1, broadcast 2, foreground service 3)
        fun convertDelivery(del: String?): Int =
            when (del?.lowercase(Locale.ROOT)) {
                // The input is lowercased with Locale.ROOT before matching, so
                // "Foreground_Service" gives 3 whatever the device locale is.
                DELIVERY_MECHANISM_BROADCAST -> 2
                DELIVERY_MECHANISM_SERVICE -> 1
                DELIVERY_MECHANISM_FOREGROUND_SERVICE -> 3
                DELIVERY_MECHANISM_ACTIVITY -> 0
                else -> {
                    // A null name reaches this branch too, because del?.lowercase yields null. The
                    // result 2 is the same as the broadcast code, so only this log line tells an
                    // unknown value apart from a real broadcast.
                    Log.e(
                        TAG,
                        "scanners:zebra:errors: Bad delivery mechanism, using default (BROADCAST)"
                    )
                    2
                }
            }
    }

    @JsonProperty("Action")
    @SerializedName("Action")
    var action: String? = DEFAULT_ACTION

    @JsonProperty("Category")
    @SerializedName("Category")
    var category: String? = Intent.CATEGORY_DEFAULT

    @JsonProperty("DeliveryMechanism")
    @SerializedName("DeliveryMechanism")
    var deliveryMechanism: String? = DELIVERY_MECHANISM_BROADCAST

}
