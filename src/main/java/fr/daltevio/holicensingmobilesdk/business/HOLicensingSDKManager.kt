package fr.daltevio.holicensingmobilesdk.business

import android.content.Context
import android.util.Log
import app.licensing3.RevocationLicenseResult
import crypto.KeystoreRsa
import fr.daltevio.holicensingmobilesdk.business.verifier.OfflineVerifier
import fr.daltevio.holicensingmobilesdk.business.verifier.OnlineVerifier
import fr.daltevio.holicensingmobilesdk.business.verifier.Verifier
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseRevocationStatus
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import fr.daltevio.holicensingmobilesdk.networking.repository.LicenseRepository
import fr.daltevio.holicensingmobilesdk.tools.utils.ApiUtils
import fr.daltevio.holicensingmobilesdk.tools.utils.DeviceInfoProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java9.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import app.license.LicenseCheckResult
import app.license.LicenseFile
import app.license.RevocationResult

class HOLicensingSDKManager {
    /**
     * Each manager writes its URL, master key and context into process-wide singletons, so the
     * most recently constructed manager sets them for all instances.
     */
    constructor(mContext: Context, url: String, MasterKey: String, applicationId: Int = 0) {
        this.mContext = mContext
        ApiUtils.Instance.instance.masterKey = MasterKey
        ApiUtils.Instance.instance.baseUrl = url
        ApiUtils.Instance.instance.mContext = mContext
        DeviceInfoProvider.Instance.instance.mContext = mContext
        DeviceInfoProvider.Instance.instance.applicationId = applicationId
        // The RSA key pair is created only when no private key exists yet, so an existing pair is
        // never replaced.
        if (KeystoreRsa.getPrivateKey() == null) {
            KeystoreRsa.generateAndSaveRSAKeys()
        }
    }

    /// <summary>
    /// generate an information file from the device information
    /// </summary>
    fun generateInformationForAsign() {
        try {
            // An empty contract key is passed because this step only needs the device UUID.
            val licenseFileManager: LicenseFileManager = LicenseFileManager(
                mContext,
                "",
                DeviceInfoProvider.Instance.instance.uuid
            )
            licenseFileManager.generateInformationForAssign(DeviceInfoProvider.Instance.instance)
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "unable to create license info file", e)
            // Callers always get a plain Exception whose cause is the original failure.
            throw Exception(e)
        }
    }

    /// <summary>
    /// this method return an information of an encrypted license
    /// </summary>
    /// <param name="fileContent">An oject byte array that contain an encrypted license.</param>
    /// <returns>A new LicenseFile model.</returns>
    /// <exception cref="Exception">Unable to read the license.</exception>
    fun getInformationOfEncryptedLicense(fileContent: ByteArray) : LicenseFile {
        try {
            // The license bytes are passed in directly, so no contract key is needed to locate a
            // file.
            return LicenseFileManager(mContext, "", DeviceInfoProvider.Instance.instance.uuid).readLicense(fileContent)
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "Error during getInformationOfEncryptedLicense", e)
            throw Exception(e)
        }
    }

    /// <summary>
    /// this method return an information of the license of a contract key
    /// </summary>
    /// <param name="contractKey">A contract key value.</param>
    /// <returns>A new LicenseFile model.</returns>
    /// <exception cref="Exception">Unable to get information.</exception>
    fun getInformationOfLicense(contractKey: String) : LicenseFile {
        try {
            return LicenseFileManager(mContext, contractKey, DeviceInfoProvider.Instance.instance.uuid).readLicense()
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "Unable assign license to this uuid", e)
            throw Exception(e)
        }
    }

    /// <summary>
    /// license assignation is not implemented: waits for the timeout period then throws
    /// </summary>
    /// <param name="timeout">An timeout period.</param>
    /// <exception cref="Exception">Operation not implemented.</exception>
    suspend fun assignLicense(deviceUuid: String, contractKey: String, timeout: Int = 15) : LicenseCheckResult {
        // Seconds are converted to milliseconds, e.g. 15 becomes 15000.
        withTimeout(timeout.toLong() * 1000) {
        }
        throw Exception(NotImplementedError())
    }

    /// <summary>
    /// blocking version of the suspend assignLicense
    /// </summary>
    /// <param name="timeOut">An optional timeout period.</param>
    /// <exception cref="Exception">Operation not implemented.</exception>
    fun assignLicense(deviceUuid: String, contractKey: String, timeOut: Integer = Integer(15)) : LicenseCheckResult {
        var result: LicenseCheckResult = LicenseCheckResult(LicenseVerificationStatus.ERROR, null)
        // The suspend overload runs on another thread through completeAsync while this thread
        // blocks in get(). Calling it from the main thread freezes the UI for up to the timeout.
        val cf = CompletableFuture<Any?>()
        cf.completeAsync( {
                runBlocking {
                    result = assignLicense(deviceUuid, contractKey, timeOut.toInt())
                }
            }
        )
        // get() rethrows the failure wrapped in an ExecutionException, so this overload always
        // throws.
        cf.get()
        return result
    }

    /// <summary>
    /// get the serial number of the device
    /// </summary>
    /// <returns>A string value of the serial number.</returns>
    /// <exception cref="Exception">Unable to fetch device serial number.</exception>
    fun getSerialNumber(): String {
        // The initial value is required because the variable must be initialised before the
        // closure assigns it.
        var result: String = "unknown_sno"
        val cf = CompletableFuture<Any?>()
        cf.completeAsync {
            try {
                runBlocking {
                    result = DeviceInfoProvider.Instance.instance.serialNumber
                }
            }
            catch (e: Exception) {
                // The full stack trace is logged before rethrowing; get() then surfaces the
                // failure as an ExecutionException.
                val ee : Exception = Exception("Unable to fetch device serialNumber", e)
                val stringWriter = java.io.StringWriter()
                val printWriter = java.io.PrintWriter(stringWriter)
                ee.printStackTrace(printWriter)
                printWriter.flush()
                val stackTrace = stringWriter.toString()
                Log.e("HOLicensingAndroidSdk", stackTrace)
                throw Exception(ee)
            }
            result
        }
        cf.get()
        return result
    }

    /// <summary>
    /// revoke the license then if it success delete the file license from filesystem
    /// </summary>
    /// <param name="contractKey">A contract key value.</param>
    /// <param name="timeout">An optional timeout period.</param>
    /// <returns>revolation result object.</returns>
    /// <exception cref="Exception">
    /// Contract key should not be null or empty.
    /// </exception>
    suspend fun revokeLicense(contractKey: String, timeout: Int = 15) : RevocationResult{
        // This check sits outside the try, so an empty key is thrown to the caller rather than
        // returned as an ERROR result.
        if (contractKey.isEmpty()) {
            throw Exception("Contract key should not be null or empty")
        }
        // Reachability is checked before any request is made; when the server is unreachable, an
        // ERROR result is returned without contacting it.
        if (!ApiUtils.Instance.instance.isReachableUri()) {
            return RevocationResult(
                LicenseRevocationStatus.ERROR,
                Exception("You need NetWork Access to revoke your license")
            )
        }
        try {
            // A timeout throws TimeoutCancellationException, which the catch below turns into an
            // ERROR result.
            var result: RevocationLicenseResult? = withTimeout(timeout.toLong() * 1000) {
                LicenseRepository.instance.revocationLicense(contractKey)
            }
            if (result == null) {
                throw Exception("network error")
            }
            if (!result.succeeded) {
                throw Exception("server side error : " + result.error)
            }
            // The local license file is deleted only when the server reports OK; for any other
            // status it is kept.
            if (LicenseRevocationStatus.fromInt(result.validationStatus) == LicenseRevocationStatus.OK) {
                LicenseFileManager(mContext, contractKey, DeviceInfoProvider.Instance.instance.uuid).deleteLicenseFile()
            }
            // The error field is always wrapped in an Exception, even when the revocation
            // succeeded.
            return RevocationResult(
                LicenseRevocationStatus.fromInt(result.validationStatus),
                Exception(result.error)
            )
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "the license could not be revoked", e)
            return RevocationResult(LicenseRevocationStatus.ERROR, e)
        }
    }

    /// <summary>
    /// revoke the license then if it success delete the file license from filesystem
    /// </summary>
    /// <param name="contractKey">A contract key value.</param>
    /// <param name="timeOut">An optional timeout period.</param>
    /// <returns>revolation result object.</returns>
    /// <exception cref="Exception">
    /// Contract key should not be null or empty.
    /// </exception>
    fun revokeLicense(contractKey: String, timeOut: Integer = Integer(15)): RevocationResult {
        var result: RevocationResult = RevocationResult(
            LicenseRevocationStatus.ERROR,
            Exception("Local error can't call web service")
        )
        val cf = CompletableFuture<Any>()
        // An empty contract key makes the suspend call throw, so get() raises an
        // ExecutionException here instead of returning the default.
        cf.completeAsync({
            runBlocking {
                result = revokeLicense(contractKey, timeOut.toInt())
            }
            result
        })
        cf.get()
        return result
    }

    /// <summary>
    /// store the given serial number in the device information
    /// </summary>
    /// <exception cref="Exception">Unable to set serial number.</exception>
    fun setSerialNumber(serialNumber: String) {
        try {
            DeviceInfoProvider.Instance.instance.serialNumber = serialNumber
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "Error during setSerialNumber", e)
            throw Exception(e)
        }
    }

    /// <summary>
    /// verify the license of a contract key, online if the server is reachable, else offline
    /// </summary>
    /// <param name="contract key">A contract key value.</param>
    /// <param name="timeout">An optional timeout period.</param>
    /// <returns>return LicensingResult value, with an ERROR status if the verification failed.</returns>
    suspend fun verify(contractKey: String, timeout: Int = 15): LicenseCheckResult {
        try {
            // Unlike revokeLicense, this check is inside the try, so an empty key yields an ERROR
            // result instead of an exception.
            if (contractKey.isEmpty()) {
                throw Exception("Contract key should not be null or empty")
            }
            // This result only decides the log message; it does not affect which verifier is used.
            if (LicenseFileManager(
                    mContext,
                    contractKey,
                    DeviceInfoProvider.Instance.instance.uuid
                ).usePublicLicenseFile()
            ) {
                Log.i("HOLicensingAndroidSdk", "Using the public license file")
            }

            // The online or offline verifier is chosen once, before the timeout starts, so the
            // reachability check is not bounded by the timeout.
            val verifier : Verifier = if (ApiUtils.Instance.instance.isReachableUri()) {
                                        OnlineVerifier(mContext)
                                    } else {
                                        OfflineVerifier(mContext)
                                    }
            // Only verifier.verify is bounded by the timeout; when it expires, the catch below
            // converts it into an ERROR result.
            return withTimeout(timeout.toLong() * 1000) {
                verifier.verify(contractKey, DeviceInfoProvider.Instance.instance.uuid)
            }
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk", "Unable to verify license legitimacy from mobile device", e)
            return LicenseCheckResult(LicenseVerificationStatus.ERROR, e)
        }
    }

    /// <summary>
    /// verify the license of a contract key, online if the server is reachable, else offline
    /// </summary>
    /// <param name="contract key">A contract key value.</param>
    /// <param name="timeOut">An optional timeout period.</param>
    /// <returns>return a LicenseCheckResult value, with an ERROR status if the verification failed.</returns>
    fun verify(contractKey: String, timeOut: Integer = Integer(15)): LicenseCheckResult {
        var result: LicenseCheckResult = LicenseCheckResult(LicenseVerificationStatus.ERROR, null)
        val cf = CompletableFuture<Any>()
        cf.completeAsync({
            // Exceptions are caught inside the task, so get() does not throw for them and the
            // caller always receives a result.
            try {
                runBlocking {
                    result = verify(contractKey, timeOut.toInt())
                }
            } catch (e: Exception) {
                result = LicenseCheckResult(LicenseVerificationStatus.ERROR, e)
            }
            result
        })
        cf.get()
        return result
    }

    private val mContext: Context

    companion object {
        /**
         * Puts the device serial number in the holder and returns it, for a future that waits on it.
         */
        fun awaitSerialNumber(result: Ref.ObjectRef<*>): Any? {
            @Suppress("UNCHECKED_CAST")
            (result as Ref.ObjectRef<Any?>).element = DeviceInfoProvider.Instance.instance.serialNumber
            return result.element
        }
    }
}
