/*
 * Holds a license record and converts it to and from a text form of eleven newline-separated
 * lines, one per field in constructor order. toString writes that form, formatting both dates with
 * DateUtils, and build reads it back, so the two must keep the same field order.
 */
package app.license

import fr.daltevio.holicensingmobilesdk.tools.utils.DateUtils
import java.text.ParseException
import java.util.Date

data class LicenseFile(
    val deviceUuid: String,
    val contractKey: String,
    val beginDate: Date,
    val endDate: Date,
    var currentVerificationCount: Int,
    val mode: String,
    val offlineCount: Int,
    val verificationMode: Int,
    val applicationId: Int,
    val applicationVersion: String,
    val packageName: String,
) {
    companion object {
        // Parses the newline-separated form produced by toString()
        @Throws(ParseException::class)
        fun build(fileContent: String) = fileContent.split('\n').let {
            // Fields are read by index, so fewer than eleven lines throws
            // IndexOutOfBoundsException, a non-numeric count throws NumberFormatException, and any
            // extra lines are ignored.
            LicenseFile(
                deviceUuid = it[0],
                contractKey = it[1],
                beginDate = DateUtils.parse(it[2]),
                endDate = DateUtils.parse(it[3]),
                currentVerificationCount = it[4].toInt(),
                mode = it[5],
                offlineCount = it[6].toInt(),
                verificationMode = it[7].toInt(),
                applicationId = it[8].toInt(),
                applicationVersion = it[9],
                packageName = it[10]
            )
        }
    }

    /**
     * Only an offlineCount of exactly -1 marks an offline license; 0 does not.
     */
    val isOfflineLicense get() = offlineCount == -1

    override fun toString(): String = "$deviceUuid\n" +
            "$contractKey\n" +
            "${DateUtils.toString(beginDate)}\n" +
            "${DateUtils.toString(endDate)}\n" +
            "$currentVerificationCount\n" +
            "$mode\n" +
            "$offlineCount\n" +
            "$verificationMode\n" +
            "$applicationId\n" +
            "$applicationVersion\n" +
            packageName
}
