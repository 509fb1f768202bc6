/*
 * Names the integer codes that a license revocation result can carry.
 */
package fr.daltevio.holicensingmobilesdk.enumeration

enum class LicenseRevocationStatus(val index: Int) {
    OK(0),
    ERROR(1),
    UNKNOWN_CONTRACT_KEY(2),
    LICENCE_ALREADY_REVOKE(3),
    INVALID_REVOKE_LICENCE(4);

    companion object {
        /**
         * Scans the entries for a matching index and throws NullPointerException when none
         * matches, e.g. for 5.
         */
        fun fromInt(value: Int) = values().firstOrNull { it.index == value }!!
    }
}
