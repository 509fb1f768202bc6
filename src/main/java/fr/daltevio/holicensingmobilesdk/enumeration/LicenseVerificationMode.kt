/*
 * Bit flags choosing which checks a license verification applies, with ALL equal to 7, the union
 * of the three single flags.
 */
package fr.daltevio.holicensingmobilesdk.enumeration

enum class LicenseVerificationMode(val flag: Int) {
    NONE(0),
    PACKAGE_NAME(1),
    APPLICATION_ID(2),
    APPLICATION_VERSION(4),
    ALL(1 or 2 or 4);

    companion object {
        /**
         * Matches exact flag values only, so a combined value such as 3 throws
         * NullPointerException.
         */
        fun fromInt(value: Int) = values().firstOrNull { it.flag == value }!!

        /**
         * Each test masks one bit, e.g. 6 gives false here but true for the app id and version
         * checks.
         */
        fun hasPackageNameVerif(int: Int) =
            (int and PACKAGE_NAME.flag) != 0

        fun hasAppIdVerif(int: Int) =
            (int and APPLICATION_ID.flag) != 0

        fun hasAppVersionVerif(int: Int) =
            (int and APPLICATION_VERSION.flag) != 0
    }
}
