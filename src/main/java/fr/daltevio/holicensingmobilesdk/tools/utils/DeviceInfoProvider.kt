/*
 * Describes the device and application details the SDK reads, behind a replaceable shared
 * instance. The default instance is DeviceUtilsImpl. The members cover device identifiers,
 * descriptive strings, date settings, and composite DeviceResult, DeviceInfo and ApplicationInfo
 * values. The @Throws annotations declare checked exceptions for Java callers.
 */
package fr.daltevio.holicensingmobilesdk.tools.utils

import android.content.Context
import android.content.pm.PackageManager
import java.io.IOException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import app.licensing3.ApplicationInfo
import app.licensing3.DeviceInfo
import app.licensing3.DeviceResult

interface DeviceInfoProvider {
    companion object Instance {
        /**
         * This is mutable, so assigning another implementation changes what every later reader of
         * instance receives.
         */
        var instance: DeviceInfoProvider = DeviceUtilsImpl
    }

    var mContext: Context

    val uuid: String
    val androidId: String
    val os: String
    val model: String
    val brand: String
    val description: String
    val packageName: String
    val manufacturer: String
    var applicationId: Int

    /**
     * Only the setter declares a thrown Exception, so Java code that assigns serialNumber must
     * handle it.
     */
    @set:Throws(Exception::class)
    var serialNumber: String

    /**
     * This list combines NameNotFoundException from applicationInfo with the I/O, keystore and
     * certificate exceptions from deviceInfo.
     */
    @get:Throws(
        PackageManager.NameNotFoundException::class,
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    val deviceResult: DeviceResult

    @get:Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    val deviceInfo: DeviceInfo

    @get:Throws(PackageManager.NameNotFoundException::class)
    val applicationInfo: ApplicationInfo

    val hasDeviceDateChanged: Boolean
    val hasDeviceAutoDateTime: Boolean

    /**
     * The getter declares the same package-lookup exception as applicationInfo.
     */
    @get:Throws(PackageManager.NameNotFoundException::class)
    val applicationVersion: String

}
