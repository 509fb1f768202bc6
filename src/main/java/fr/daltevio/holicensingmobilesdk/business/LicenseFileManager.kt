/*
 * Keeps one device's license for one contract key as an encrypted file in app-private storage,
 * plus a same-named copy that can be placed in the app's external files directory.
 * downloadLicenseFile fetches the file from the server and stores it base64-decoded. readLicense
 * decrypts it with the keystore private key and parses it. The verification-count methods read the
 * file, change the count, re-encrypt it with the public key and overwrite it. usePublicLicenseFile
 * moves the external copy over the private one, and a device-information JSON file is written to
 * external storage.
 */
package fr.daltevio.holicensingmobilesdk.business

import android.content.Context
import android.util.Base64
import android.util.Log
import app.license.LicenseCheckResult
import app.license.LicenseFile
import app.licensing3.AskForLicenseResult
import app.licensing3.InformationForAssign
import com.google.gson.Gson
import crypto.KeystoreRsa
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import fr.daltevio.holicensingmobilesdk.networking.repository.LicenseRepository
import fr.daltevio.holicensingmobilesdk.tools.utils.DeviceInfoProvider
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset

class LicenseFileManager(context: Context, private var contractKey: String, private val deviceUuid: String) {
    val mDeviceInfoPath: File = File(context.getExternalFilesDir(null), "holicencing_info_id.json")
    val mLicensePath: File = File(context.filesDir, "license-$contractKey.lic")
    /**
     * Same file name as mLicensePath but under external files, so copyPublicLicense can move it
     * without renaming.
     */
    val mLicensePublicPath : File = File(context.getExternalFilesDir(null), "license-$contractKey.lic")

    suspend fun downloadLicenseFile(): LicenseCheckResult {
        var exceptionAsk: Exception? = null
        try {
            val licenseRepo = LicenseRepository.instance
            val us: AskForLicenseResult? = licenseRepo.askForLicenseFile(contractKey, deviceUuid)
            // A null result skips this check and then fails on the !! at generationStatus, which
            // the catch turns into ERROR; a result with succeeded false also becomes ERROR,
            // carrying the server's error text.
            if (us != null && !us.succeeded) {
                throw Exception("server side error : " + us.error)
            }

            val subscription_file = us?.fileContent
            // A missing or empty fileContent leaves any existing license file untouched, yet the
            // server's generationStatus is still returned.
            if (subscription_file != null && subscription_file.isNotEmpty()) {
                saveDownloadToFile(subscription_file, mLicensePath)
            }
            return LicenseCheckResult(LicenseVerificationStatus.fromInt(us?.generationStatus!!), null)

        } catch (e: Exception) {
            exceptionAsk = e
        }
        Log.w("HOLicensingAndroidSdk", "unable to download license file from the server", exceptionAsk)
        return LicenseCheckResult(LicenseVerificationStatus.ERROR, exceptionAsk)
    }


    /**
     * The default argument reads the private file at each call, before the try, so a missing file
     * throws without this log line; verifyPublicLicenseFileIsValid passes other bytes instead.
     */
    fun readLicense(fileContent: ByteArray = mLicensePath.readBytes()): LicenseFile {
        try {
            val content = fileContent
            val data = KeystoreRsa.decryptWithPrivateKey(content)
            var licenseContent = String(data!!, Charset.forName("UTF-8"))
            licenseContent = licenseContent.replace("\r", "") //remove Carriage Return "\r"
            return LicenseFile.build(licenseContent)
        } catch (e: Exception) {
            Log.w("HOLicensingAndroidSdk", "unable to read local license file", e)
            throw e
        }
    }

    fun incrementVerificationCount() {
        try {
            val licenseInfo = readLicense()
            // The stored bytes must be public-key encrypted because readLicense decrypts with the
            // private key, and the text from toString() is what readLicense later passes to
            // LicenseFile.build.
            licenseInfo.currentVerificationCount = licenseInfo.currentVerificationCount + 1

            //then encrypt
            val lc = KeystoreRsa.encryptWithPublicKey(
                licenseInfo.toString().toByteArray(
                    Charset.forName("UTF-8")))

            //then save it on file
            val bos = BufferedOutputStream(FileOutputStream(mLicensePath))
            bos.write(lc)
            bos.close()
        } catch (e: Exception) {
            Log.w("HOLicensingAndroidSdk", "unable to increment local license file verification count", e)
            throw e
        }
    }

    fun resetVerificationCount() {
        try {
            // A license whose mode is "DEMO" returns before anything is written, so its count is
            // never reset here.
            val licenseInfo = readLicense()

            //check if it is a demoMode
            if (licenseInfo.mode=="DEMO") return

            licenseInfo.currentVerificationCount = 0

            //then encrypt
            val lc = KeystoreRsa.encryptWithPublicKey(
                licenseInfo.toString().toByteArray(
                    Charset.forName("UTF-8"))
            )

            //then save it on file
            val bos = BufferedOutputStream(FileOutputStream(mLicensePath))
            bos.write(lc)
            bos.close()
        } catch (e: Exception) {
            Log.w("HOLicensingAndroidSdk", "unable to increment local license file verification count", e)
            throw e
        }
    }
    /**
     * FileOutputStream truncates the target, so each call replaces the whole file; invalid base64
     * makes Base64.decode throw before the file is opened, leaving the old content.
     */
    fun saveDownloadToFile(base64Content: String, file: File = mLicensePath) {
        val decodedBytes = Base64.decode(base64Content, Base64.DEFAULT)

        val bos = BufferedOutputStream(FileOutputStream(file))
        bos.write(decodedBytes)
        bos.close()
    }

    val hasDeviceInfoFile: Boolean
        get() = mDeviceInfoPath.exists()

    /**
     * Errors are logged and swallowed, so callers can only see the outcome through
     * hasDeviceInfoFile.
     */
    fun generateInformationForAssign(deviceData: DeviceInfoProvider) {
        try {
            //first here we create an object with the application information
            val appLicensingInfo = deviceData.applicationInfo
            val deviceInfo = deviceData.deviceInfo
            val informationForAssign = InformationForAssign(appLicensingInfo,deviceInfo)
            //then transform it into json then to byte array
            val stringArray = Gson().toJson(informationForAssign).toByteArray()
            // Flag 0 is Base64.DEFAULT, matching the decode in saveDownloadToFile, so the two
            // cancel out and the file holds the plain UTF-8 JSON bytes.
            val base64Bytes = Base64.encodeToString(stringArray,0)

            //then save it on file
            saveDownloadToFile(base64Bytes,mDeviceInfoPath)
        } catch (e: Exception) {
            Log.w("HOLicensingAndroidSdk", "unable to create license info file", e)
        }
    }

    val deviceInfoPath: String
        get() = mDeviceInfoPath.path

    fun deleteLicenseFile() {
        try {
            if (hasLicenseFile) mLicensePath.delete()
        } catch (e: Exception) {
            Log.w("HOLicensingAndroidSdk", "License file not deleted", e)
        }
    }
    /**
     * The private file is deleted first because File.copyTo without overwrite throws when the
     * target exists; any failure returns false instead of throwing.
     */
    private fun copyPublicLicense(): Boolean {
        return try {
            deleteLicenseFile()
            mLicensePublicPath.copyTo(mLicensePath)
            deletePublicLicenseFile()
            true
        } catch (e: Exception) {
            false
        }
    }

    fun deletePublicLicenseFile() {
        try {
            if (hasLicensePublicFile) mLicensePublicPath.delete()
        } catch (e: Exception) {
            Log.w("HOLicensingAndroidSdk", "Public License file not deleted", e)
        }
    }

    /**
     * Validates the external copy where it lies, without moving it: an absent file gives
     * NO_LICENSE_AVAILABLE, and a decrypt or parse failure becomes ERROR with the exception.
     */
    private fun verifyPublicLicenseFileIsValid(): LicenseCheckResult {
        return try {
            if (hasLicensePublicFile) {
                val licenseFileValidator = LicenseValidator( readLicense(mLicensePublicPath.readBytes()), contractKey, deviceUuid)
                licenseFileValidator.licenseStatus
            } else LicenseCheckResult(LicenseVerificationStatus.NO_LICENSE_AVAILABLE, null)
        } catch (e: Exception) {
            LicenseCheckResult(LicenseVerificationStatus.ERROR, e)
        }
    }

    val hasLicenseFile: Boolean
        get() = mLicensePath.exists()

    /**
     * Returns false when there is no external copy; otherwise it returns the result of
     * copyPublicLicense, which catches its own errors, so a failed move also gives false.
     */
    fun usePublicLicenseFile(): Boolean {
        try {
            return if (hasLicensePublicFile) {
                copyPublicLicense()
            } else false
        } catch (e: Exception) {
            throw e
        }
    }


    val hasLicensePublicFile: Boolean
        get() = mLicensePublicPath.exists()



    val licensePath: String
        get() = mLicensePath.path

    val licensePublicPath: String
        get() =  mLicensePublicPath.path


}
