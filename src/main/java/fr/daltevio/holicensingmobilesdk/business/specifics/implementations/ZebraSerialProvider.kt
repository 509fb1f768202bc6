/*
 * Obtains a Zebra device serial number and hands it back to a suspended coroutine through a
 * ZebraSerialCallback. A value held in the process-wide ZebraSerialCache is returned first.
 * Otherwise the source depends on the OS level: Build.SERIAL below Android 8, Build.getSerial() on
 * Android 8–9 when READ_PHONE_STATE is granted, and the Zebra OEM content provider on Android 10
 * and later. onSuccess stores the serial and resumes, and onError resumes with the stored value,
 * so a failure yields "unknown_sno" unless this instance succeeded earlier.
 */
package fr.daltevio.holicensingmobilesdk.business.specifics.implementations

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import app.zebra.ZebraCallbackAdapter
import app.zebra.ZebraSerialCache
import app.zebra.ZebraSerialCallback
import app.zebra.ZebraSerialTask
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import serial.SerialNumberFetcher

/**
 * Zebra specific provider for serial number
 */

internal class ZebraSerialProvider(context: Context) : SerialNumberFetcher(context) {

    private var serialNo = "unknown_sno"

     override suspend fun getSpecificSerialNumber(): String {
        return suspendCoroutine { continuation ->
            val resultHandler = object : ZebraSerialCallback {
                override fun onSuccess(result: String?) {
                    serialNo = result ?: "unknown_sno"
                    continuation.resume(serialNo)
                }

                override fun onDebugStatus(status: String?) {
                    // do nothing
                }

                override fun onError(errorMsg: String?) {
                    Log.w("HOLicensingAndroidSdk", "Unable to  fetch zebra device sno with EMDK : $errorMsg")
                    // serialNo is still the placeholder unless an earlier call on this same
                    // instance succeeded.
                    continuation.resume(serialNo)
                }
            }

            // Check if cached serial available
            ZebraSerialCache.cachedSerial?.let { cached ->
                resultHandler.onDebugStatus("Serial number already in cache.")
                resultHandler.onSuccess(cached)
                // This leaves only the lambda, and onSuccess has already resumed the coroutine
                // with the cached value.
                return@suspendCoroutine
            }

            // Assigned only in the two pre-Android 10 branches, and the Android 10+ branch never
            // reads it.
            val serial: String

            // Compute version
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Before Android 10
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Before Android 8
                    serial = Build.SERIAL
                    // Later calls, from any instance, are answered from this cache.
                    ZebraSerialCache.cachedSerial = serial
                    resultHandler.onSuccess(serial)
                } else {
                    // Android 8–9
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission the coroutine resumes through onError with the
                        // placeholder, and nothing is cached.
                        resultHandler.onError("Please grant READ_PHONE_STATE permission")
                        return@suspendCoroutine
                    }
                    ZebraSerialCache.cachedSerial = Build.getSerial()
                    serial = Build.getSerial()
                    resultHandler.onSuccess(serial)
                }
            } else {
                // Android 10 Q+
               val serialTask = ZebraSerialTask()
                val adapter = ZebraCallbackAdapter(resultHandler)

                // On Android 10 and later, the coroutine stays suspended until the task reaches
                // resultHandler through the adapter that wraps it.
                serialTask.execute(
                    context,
                    Uri.parse("content://oem_info/oem.zebra.secure/build_serial"),
                    adapter
                )
            }


        }
    }
}
