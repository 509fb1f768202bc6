/*
 * HOLicensing drives an inherited licenseManager to verify, revoke and describe contracts, and
 * keeps the current contract in secure preferences. Before each manager call it copies
 * serialNumber into the manager when one is set, and it runs network-bound calls inside
 * runBlocking on the IO dispatcher. The companion object handles on-disk licensing: it detects
 * license files, reads one-shot auto-register contract files, and tries several application ids in
 * turn until a contract fits.
 */
package fr.daltevio.libraries.licensing

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import app.license.LicenseCheckResult
import app.license.LicenseFile
import app.license.RevocationResult
import com.google.gson.Gson
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseRevocationStatus
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import fr.daltevio.libraries.licensing.json.JsonAssignInformation
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.Reader
import kotlin.io.FileWalkDirection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Licensing client for an application
 *
 * @property context Application context
 * @property appId Application id on the licensing server
 * @property url URL of the licensing server
 */
class HOLicensing(
    private val context: Context,
    url: String?,
    val appId: Int
) : HOLicensingCommon(context, url, appId) {
    /**
     * When non-null, this value is pushed into licenseManager before each revoke, check, assign or
     * info call; null leaves the manager's serial untouched.
     */
    var serialNumber: String? = null
    /**
     * Holds the status of the most recent checkContract call, or ERROR if that call threw.
     */
    var lastHOLStatus: LicenseVerificationStatus? = null

    /**
     * Revocation license for a contract
     * @param contract
     * @return the value of this checking
     */
    fun revokeContract(contract: String?): RevocationResult {
        // A null contract never reaches the manager and yields an ERROR result wrapping an
        // IllegalArgumentException.
        return if (contract != null) {
            serialNumber?.let { licenseManager.setSerialNumber(it) }
            // runBlocking suspends the calling thread until the revocation returns.
            runBlocking(Dispatchers.IO) {
                try {
                    licenseManager.revokeLicense(contract, 15)
                } catch (e: Exception) {
                    // Any Exception from the manager becomes an ERROR result instead of
                    // propagating.
                    RevocationResult(LicenseRevocationStatus.ERROR, e)
                }
            }
        } else {
            RevocationResult(LicenseRevocationStatus.ERROR, IllegalArgumentException("contract cannot be null"))
        }
    }

    /**
     * Check if the current contract is valid
     * @param contract The current contract
     * @return the value of this checking
     */
    fun checkContract(contract: String): LicenseCheckResult {
        serialNumber?.let {
            Log.i("HOLicensing", "licensing: set serial: $it")
            licenseManager.setSerialNumber(it)
        }
        return runBlocking(Dispatchers.IO) {
            // Preset to ERROR so that every catch branch below reports ERROR and the field is
            // never left holding an older status.
            lastHOLStatus = LicenseVerificationStatus.ERROR
            try {
                // The verify result passes through fixPermanentStatus with the same contract
                // before its status is recorded.
                licenseManager
                    .verify(contract, 15)
                    .fixPermanentStatus(contract)
                    .also { lastHOLStatus = it.status }
            } catch (e: Exception) {
                e.printStackTrace()
                LicenseCheckResult(lastHOLStatus, e)
            } catch (e: ExceptionInInitializerError) {
                e.printStackTrace()
                LicenseCheckResult(lastHOLStatus, Exception(e.message))
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
                LicenseCheckResult(lastHOLStatus, Exception(e.message))
            }
        }
    }

    /**
     * Generate an assignInformation file and read it back
     */
    fun generateInformationForAssign(): JsonAssignInformation {
        serialNumber?.let { licenseManager.setSerialNumber(it) }
        // The manager writes the file read below, so the file name here must match the one the
        // manager writes.
        licenseManager.generateInformationForAsign()
        return try {
            // If getExternalFilesDir returns null, the path starts with the text "null", the read
            // fails, and the catch returns an empty instance.
            val jsonFilename = "${context.getExternalFilesDir(null)?.absolutePath}${File.separator}holicencing_info_id.json"
            val reader: Reader = FileReader(jsonFilename)
            val jsonAssignationFile: JsonAssignInformation = Gson().fromJson(reader, JsonAssignInformation::class.java)
            reader.close()
            jsonAssignationFile
        } catch (e: Exception) {
            e.printStackTrace()
            // Any read or parse failure yields a default-constructed object, so callers cannot
            // detect failure from an exception.
            JsonAssignInformation()
        }
    }

    /**
     * Return the saved contract, or an empty string
     */
    fun getContract(): String {
        val sharedPrefs = SecurePreferences.SecurePref.getSecurePreferences(context)
        // The key is the app id plus "c", e.g. appId 7 gives "7c"; the result is "" both when
        // nothing is saved and when secure preferences are unavailable.
        return "${appId}c".let { sharedPrefs?.getString(it, "") } ?: ""
    }

    /**
     * Save the contract in the secure preferences
     */
    @SuppressLint("ApplySharedPref")
    fun saveContract(contract: String): Boolean {
        SecurePreferences.SecurePref.getSecurePreferences(context)?.let {
            val editor = it.edit()
            editor.putString("${appId}c", contract)
            // commit writes synchronously but its result is ignored, so true only means the
            // preferences could be obtained.
            editor.commit()
            return true
        }
        return false
    }

    /**
     * Return the license information of a contract
     */
    fun getLicenseInfo(contract: String?): HOLicenseInfo {
        // licenseInfo starts null and stays null whenever errorMsg is set.
        val holLicenseInfo = HOLicenseInfo(null)

        contract?.also {
            serialNumber?.let { licenseManager.setSerialNumber(it) }
            try {
                holLicenseInfo.licenseInfo = licenseManager.getInformationOfLicense(contract)
            } catch (e: Exception) {
                // An exception without a message is reported as "HOL Exception".
                holLicenseInfo.errorMsg = e.message?: "HOL Exception"
            }
        } ?: run { holLicenseInfo.errorMsg = "contract is null" }
        return holLicenseInfo
    }

    /**
     * errorMsg is declared in the body, so it is not part of the data class's equals, hashCode,
     * copy or toString.
     */
    data class HOLicenseInfo(var licenseInfo: LicenseFile?) {
        var errorMsg: String? = null
    }

    companion object {
        const val TNX_AUTO_REGISTER_FILENAME = "_tnx_contract.txt"
        const val VXT_AUTO_REGISTER_FILENAME = "_vxt_contract.txt"

        /**
         * Tell whether a license file or an auto-register contract file is present
         */
        fun checkAutoLicensingFiles(tnxFolder: String, dataFolder: String, isVoiXtreme: Boolean): Boolean {
            // listFiles returns null when dataFolder is not a readable directory, which falls
            // through to the contract-file checks.
            val files = File(dataFolder).listFiles { file ->
                val name = file.name
                name.startsWith("license-") && name.endsWith(".lic")
            }
            if (files != null && files.isNotEmpty()) {
                return true
            }
            // Ensures a trailing slash, e.g. "/sdcard/tnx" becomes "/sdcard/tnx/"; an empty folder
            // becomes "/".
            val folder = if (tnxFolder.lastOrNull() != '/') tnxFolder + "/" else tnxFolder
            // Only the contract file for the selected product counts; the other product's file is
            // ignored.
            if (isVoiXtreme && File(folder + VXT_AUTO_REGISTER_FILENAME).exists()) {
                return true
            }
            return !isVoiXtreme && File(folder + TNX_AUTO_REGISTER_FILENAME).exists()
        }

        /**
         * Look for a "license-<id>.lic" file in the external files folder and return its id
         */
        @Keep
        fun checkForLicenseFile(context: Context): String? {
            val externalFilesDir = context.getExternalFilesDir(null)
            if (externalFilesDir != null) {
                // walk descends into subfolders too; the first matching file with a 36-character
                // id wins.
                for (file in externalFilesDir.walk(FileWalkDirection.TOP_DOWN)) {
                    if (file.isFile && file.name.startsWith("license-") && file.name.endsWith(".lic")) {
                        // For "license-abc.lic" the id is "abc", whose length 3 fails the check,
                        // so the walk continues.
                        val id = file.name.substringAfter("license-").substringBefore(".lic")
                        if (id.length == 36) {
                            return id
                        }
                    }
                }
            }
            return null
        }

        /**
         * Read the auto-register license from its file, which is deleted afterwards
         */
        fun getAutoLicense(tnxFolder: String, isVoiXtreme: Boolean, isSof2Go: Boolean): String {
            // The two flags pick one of four file names; the Sof2Go variants differ from the
            // auto-register constants.
            val filename = if (isVoiXtreme) {
                if (isSof2Go) "_vxt_rc.txt" else VXT_AUTO_REGISTER_FILENAME
            } else {
                if (isSof2Go) "_tnx_rc.txt" else TNX_AUTO_REGISTER_FILENAME
            }
            val folder = if (tnxFolder.lastOrNull() != '/') tnxFolder + "/" else tnxFolder
            val path = "$folder$filename"
            return try {
                val file = File(path)
                // This return leaves the whole function, so a missing file is not deleted or
                // logged.
                if (!file.exists()) {
                    return ""
                }
                var reader: BufferedReader? = null
                try {
                    reader = BufferedReader(FileReader(file))
                    // An empty file gives a null line, and assigning it to a non-null String
                    // throws; the outer catch then returns "".
                    val line: String = reader.readLine()
                    // Length is measured on the trimmed text, but the untrimmed line is what gets
                    // returned.
                    val length = line.trim().length
                    // a Sof2Go license has 17 characters, any other one 36
                    if (isSof2Go && length == 17 || !isSof2Go && length == 36) line else ""
                } finally {
                    reader?.close()
                    // Runs whenever the reader was attempted, so the file is consumed even when
                    // its content is rejected.
                    file.delete()
                }
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Return the first licensing whose contract is valid for one of the given application ids
         */
        fun findLicense(
            context: Context,
            appIds: IntArray,
            serial: String,
            url: String?,
            contract: String? = null
        ): HOLicensing? {
            // Keeps the last created instance so the search can still return something when no app
            // id matches.
            var licensing: HOLicensing? = null
            for (appId in appIds) {
                licensing = HOLicensing(context, HOLicensingCommon.getURL(url), appId)
                Log.i("HOLicensing", "licensing: appId: $appId")
                Log.i("HOLicensing", "licensing: url  : ${HOLicensingCommon.getURL(url)}")
                licensing.serialNumber = serial
                // An explicit contract overrides the saved one for every app id tried.
                val currentContract = contract ?: licensing.getContract()
                Log.i("HOLicensing", "licensing: contract: ${if (currentContract.isEmpty()) "<none>" else "<set>"}")
                if (currentContract.isNotEmpty()) {
                    val result = licensing.checkContract(currentContract)
                    licensing.lastHOLStatus = result.status
                    Log.i("HOLicensing", "licensing: last status: ${licensing.lastHOLStatus}")
                    // Only these two statuses move on to the next app id; any other status, ERROR
                    // included, stops the search.
                    if (result.status != LicenseVerificationStatus.INVALID_APPLICATION
                        && result.status != LicenseVerificationStatus.NO_LICENSE_AVAILABLE
                    ) {
                        return licensing
                    }
                }
            }
            // Returns the instance for the last app id, or null only when appIds is empty.
            return licensing
        }

        fun getHOLBuildVersion(): String {
            return "1.2.1"
        }

        fun getLibraryVersion(): String {
            return "1.2.1.500"
        }

        fun holAutoLicensing(hoLicenseData: HOLicensingCommon.HOLicenseData, isVoiXtreme: Boolean, isSof2Go: Boolean) {
            // This read deletes the auto-register file, and an empty or invalid file passes "" on
            // to the common handler.
            val license = getAutoLicense(hoLicenseData.tnxFolder, isVoiXtreme, isSof2Go)
            HOLicensingCommon.holAutoLicensing(hoLicenseData, license)
        }
    }
}
