/*
 * Holds manufacturer name constants and checks whether the running device's Build.MANUFACTURER
 * exactly matches either of the two Honeywell names.
 */
package devices

import android.os.Build

class Manufacturers {
    companion object {
        // ===> HONEYWELL
        const val HONEYWELL = "Honeywell"
        const val HONEYWELL_FOXCONN = "Foxconn" // Same as Honeywell
        // ===> ZEBRA.
        const val ZEBRA = "Zebra Technologies"
        // ===> DATALOGIC
        const val DATALOGIC = "Datalogic"
        // ===> DRAMETIX
        const val DRAMETIX = "Drametix"
        const val DRAMETIX_ELECTRONICS = "Drametix_Electronics" // Same as Drametix
        // ===> CIPHERLAB
        const val CIPHERLAB = "CipherLab"

        /**
         * The comparison is exact and case-sensitive, so a manufacturer reported as "honeywell"
         * gives false.
         */
        fun isHoneywell() : Boolean {
            val deviceManufactured = Build.MANUFACTURER
            return (deviceManufactured == HONEYWELL || deviceManufactured == HONEYWELL_FOXCONN)
        }
    } // END COMPANION OBJECT
}
