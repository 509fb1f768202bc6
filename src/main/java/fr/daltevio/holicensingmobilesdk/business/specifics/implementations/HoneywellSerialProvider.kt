/*
 * Fetches the serial number from a Honeywell OS service by suspending the coroutine until a
 * callback arrives. A shared OsServiceClient singleton, created lazily under a class-level lock,
 * receives the listener wrapped in a CallbackForwarder. Its onCreate reads the serial, unbinds a
 * connected service and resumes with the value, while onError resumes with "unknown_sno". The
 * suspension ends only when one of these two callbacks runs.
 */
package fr.daltevio.holicensingmobilesdk.business.specifics.implementations

import android.content.Context
import android.util.Log
import app.honeywell.CallbackForwarder
import app.honeywell.OsServiceClient
import app.honeywell.ResultListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import serial.SerialNumberFetcher

/**
 * Honeywell specific provider for serial number
 */

internal class HoneywellSerialProvider(context: Context) : SerialNumberFetcher(context) {

    private var serialNo = "unknown_sno"
    private var deviceMgr: OsServiceClient? = null

    override suspend fun getSpecificSerialNumber(): String {
        return suspendCoroutine { continuation ->
            val resultHandler = object : ResultListener<OsServiceClient> {
                override fun onError(errorMsg: String?) {
                    Log.w("HOLicensingAndroidSdk", "Unable to  fetch honeywell device sno : $errorMsg")
                    continuation.resume("unknown_sno")
                }

                override fun onCreate(result: OsServiceClient?) {
                    // The serial is read while holding the client's monitor, and both a null
                    // client and a null serial yield the placeholder.
                    serialNo = result?.let { request ->
                        synchronized(request) { request.service.serialNumber as String? }
                    } ?: "unknown_sno"
                    deviceMgr = result
                    // Release the OS service binding once the serial number is read
                    deviceMgr?.service?.let { service ->
                        if (service.connected) {
                            Log.d("OSSDK_" + "e", "unbindOSService")
                            service.unbind()
                        }
                    }
                    deviceMgr = null
                    // Resumes with the value read above, which is the placeholder when the service
                    // gave nothing.
                    continuation.resume(serialNo)
                }
            }

            // Locking on the class object keeps concurrent callers from each building a client
            // before one is stored in the shared instance slot.
            synchronized(OsServiceClient::class.java) {
                if (context == null) {
                    throw IllegalArgumentException("context and listener should not be null")
                }
                // The client is reused across calls, so only the first request constructs it.
                if (OsServiceClient.instance == null) {
                    OsServiceClient.instance = OsServiceClient(context)
                }
                OsServiceClient.instance!!.submit(CallbackForwarder(resultHandler))
            }
        }
    }
}
