/*
 * Named integer codes for license verification outcomes: the negative codes and zero count as
 * warnings only, and the positive codes do not.
 */
package fr.daltevio.holicensingmobilesdk.enumeration

enum class LicenseVerificationStatus(val index: Int) {
    DEVICE_DATE_AUTO_DISABLE(-3),
    DEVICE_DATE_HAS_CHANGED(-2),
    OFF_LINE_COUNT_EXCEEDED(-1),
    OK(0),
    ERROR(1),
    UNKNOWN_CONTRACT_KEY(2),
    NO_LICENSE_AVAILABLE(3),
    VALIDITY_DATES_MISMATCH(4),
    INVALID_DEVICE_UUID(5),
    INVALID_APPLICATION(6),
    INVALID_MAJOR_VERSION(7),
    TOKEN_INVALID(8),
    INVALID_MASTERKEY(9);

    /**
     * True for OK and the three negative codes, e.g. OFF_LINE_COUNT_EXCEEDED at -1, and false for
     * ERROR and every code above it.
     */
    val hasWarningOnly: Boolean
        get() = index <= LicenseVerificationStatus.OK.index

    companion object {
        /**
         * Throws NullPointerException for any code outside -3..9.
         */
        fun fromInt(value: Int) = values().firstOrNull { it.index == value }!!
    }
}
