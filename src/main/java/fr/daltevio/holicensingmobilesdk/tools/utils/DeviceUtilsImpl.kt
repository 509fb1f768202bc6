/*
 * Builds the device and application description that the SDK sends to the licensing server, from
 * Build values, secure settings, package info and a private "Preferences" store. The serial number
 * comes from the SDK, then from a manufacturer-specific fetcher, then from a stored value, and it
 * feeds uuid, deviceInfo and deviceResult. The same store keeps the LastOfflineCheck timestamp
 * used to spot clock changes. mContext must be assigned before any getter that reads it.
 */
package fr.daltevio.holicensingmobilesdk.tools.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import app.licensing3.ApplicationInfo
import app.licensing3.DeviceInfo
import app.licensing3.DeviceResult
import crypto.KeystoreRsa
import fr.daltevio.holicensingmobilesdk.business.specifics.implementations.DefaultSerialProvider
import kotlinx.coroutines.runBlocking
import serial.SerialNumberFetcherFactory
import java.util.Date
import java.util.Locale

/**
 * The object keeps a Context in a static field, and this lint suppression silences the warning
 * about it.
 */
@SuppressLint("StaticFieldLeak")
object DeviceUtilsImpl : DeviceInfoProvider {

    /**
     * Sent as a string in deviceResult and applicationInfo, and stays 0 until assigned.
     */
    override var applicationId = 0

    override lateinit var mContext: Context

    override val androidId: String
        get() {
            return Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        }

    override var serialNumber: String
        get() {
            // Sentinel meaning no serial was found; deviceInfo, deviceResult and uuid each test
            // for this text.
            val default_sno = "unknown_sno"
            try {
                var sno: String = default_sno
                try {
                    // Build.getSerial throws SecurityException without the needed permission; the
                    // inner catch logs it and keeps the sentinel.
                    sno = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
                } catch (e: Exception) {
                    Log.w("HOLicensingAndroidSdk", "unable to fetch Android device serial number using Android SDK")
                }

                // Fall back to a manufacturer specific fetcher when the SDK gives no usable serial
                if (sno.toLowerCase(Locale.ROOT).contains("unknown") || sno == default_sno) {
                    // runBlocking holds the calling thread until the fetcher returns, so reading
                    // this property can stall its caller.
                    runBlocking {
                        val calculator = SerialNumberFetcherFactory(mContext, manufacturer)
                        val serialNumberFetcher = calculator.getSerialNumberFetcher()
                        // A DefaultSerialProvider result is ignored, which leaves the sentinel so
                        // the stored value is tried next.
                        if (serialNumberFetcher !is DefaultSerialProvider) {
                            sno = serialNumberFetcher.getSpecificSerialNumber() ?: default_sno
                        }
                    }
                }

                // The stored value is read only when no device source gave a serial, so a value
                // set through the setter never replaces a real one.
                if (sno == default_sno) {
                    val sharedPrefs =
                        mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                    return sharedPrefs.getString("serialNumber", default_sno) ?: default_sno
                }
                return sno
            } catch (e: SecurityException) {
                Log.e("HOLicensingAndroidSdk", "Unable to fetch Android device serial number", e)
                return default_sno
            }
        }

        set(value) {
            try {
                val sharedPrefs =
                    mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                sharedPrefs.edit().putString("serialNumber", value).apply()
            } catch (e: SecurityException) {
                throw Exception("Unable to set Android device serial number", e)
            }
        }

    override val os: String
        get() {
            return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
        }

    override val deviceInfo: DeviceInfo
        get() {
            // Replaces the sentinel, in any letter case, with an empty string before it goes to
            // the server.
            var sno: String = serialNumber
            if (sno.equals("unknown_sno", ignoreCase = true)) {
                sno = ""
            }

            return DeviceInfo(
                brand,
                description,
                model,
                os,
                sno,
                uuid,
                KeystoreRsa.getPublicKeyB64Str()
            )
        }

    override val deviceResult: DeviceResult
        get() {
            var sno: String = serialNumber
            if (sno.equals("unknown_sno", ignoreCase = true)) {
                sno = ""
            }

            return DeviceResult(
                uuid,
                brand,
                model,
                sno,
                os,
                applicationVersion,
                packageName,
                applicationId.toString(),
                KeystoreRsa.getPublicKeyB64Str()
            )
        }

    override val applicationInfo: ApplicationInfo
        get() {
            return ApplicationInfo(applicationId.toString(), applicationVersion, packageName)
        }

    override val uuid: String
        get() {
            // Example: manufacturer "Acme", model "X 2" and no serial give "AcmeX 2" followed by
            // the Android ID. The spaces are then removed, giving "AcmeX2" followed by the ID.
            var uuid = manufacturer + model
            try {
                val sno: String = serialNumber
                // Unlike deviceInfo, this test is case sensitive, so only the exact sentinel
                // switches to the Android ID.
                val serial = if (sno == "unknown_sno") androidId else sno
                uuid+= serial
            } catch (se: SecurityException) {
                throw SecurityException("Unable to retrieve uuid ", se)
            }
            return uuid.replace(" ", "")
        }

    override val description: String
        get() {
            return "PDA de la marque " + brand +
                    ", model " + model +
                    " , " + os + ". "
        }

    override val manufacturer: String
        get() {
            return Build.MANUFACTURER
        }

    override val brand: String
        get() {
            return Build.BRAND
        }

    override val model: String
        get() {
            return Build.MODEL
        }

    override val packageName: String
        get() {
            return mContext.packageName
        }

    override val applicationVersion: String
        get() {
            val appVersion = try {
                val packageManager = mContext.packageManager
                val packageInfo =
                    packageManager.getPackageInfo(mContext.packageName, PackageManager.GET_ACTIVITIES)
                packageInfo.versionName ?: "1.2.1"
            } catch (se: SecurityException) {
                "unknown_version_name"
            }
            return appVersion
        }

    /**
     * Stores the current time in milliseconds as the reference for hasDeviceDateChanged; failures
     * are only logged.
     */
    private fun updateLastOfflineCheck() {
        try {
            val sharedPrefs = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putLong("LastOfflineCheck", Date().time)
            editor.apply()
        } catch (e: Exception) {
            Log.e("HOLicensingAndroidSdk","Unable to update last off line check",e)
        }
    }

    override val hasDeviceDateChanged: Boolean
        get() {
            val sharedPrefs = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
            // With no stored value, the current time is used as the default.
            val lastTime = Date(sharedPrefs.getLong("LastOfflineCheck", Date().time))
            // Example: a stored 1000 ms with the clock at 5000 ms gives false and stores 5000. A
            // stored time at or after now, as when the clock was set back, gives true and leaves
            // the store unchanged.
            return if (lastTime.before(Date())) {
                updateLastOfflineCheck(); false
            } else true
        }

    override val hasDeviceAutoDateTime: Boolean
        get() {
            var isValid = false
            // AUTO_TIME reads 1 when automatic time is on, and a missing setting reads as 0. When
            // it is on, the check time is refreshed so the next hasDeviceDateChanged compares
            // against now.
            if (Settings.Global.getInt(mContext.contentResolver, Settings.Global.AUTO_TIME, 0) == 1) {
                isValid = true;
                updateLastOfflineCheck();
            }
            return isValid;
        }
}
