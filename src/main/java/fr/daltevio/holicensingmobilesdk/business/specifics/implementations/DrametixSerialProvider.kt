/*
 * Reads the device serial number through the Drametix GeneralCtrl API, which returns a Bundle
 * holding an error code, an error message and the serial. Any failure, whether a missing or
 * nonzero error code or an absent serial value, is logged and turned into the placeholder
 * "unknown_sno", so callers get a string instead of an exception.
 */
package fr.daltevio.holicensingmobilesdk.business.specifics.implementations

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.drametix.GeneralCtrl
import serial.SerialNumberFetcher

/**
 * Drametix specific provider for serial number
 */

internal class DrametixSerialProvider(context: Context) : SerialNumberFetcher(context) {

    private var serialNo: String = "unknown_sno"
    private var deviceMgr: GeneralCtrl? = null
    override suspend fun getSpecificSerialNumber(): String {
        return try {
            deviceMgr = GeneralCtrl(context)
            val info: Bundle = GeneralCtrl.getDeviceSerialNumber()
            // The error code key is required, and a Bundle without it is treated as a failed call.
            if (!info.containsKey("errorCode")) {
                throw Exception("Drametix serialNumberFetcher returned empty result")
            }
            val errCode: Int = info.getInt("errorCode")
            val errMsg: String? = info.getString("errorMsg")
            if (errCode != 0) {
                throw Exception("Drametix serialNumberFetcher failed with errorCode:$errCode and errorMsg:$errMsg")
            }

            // The !! makes a missing serial entry throw, which the catch below maps to the
            // placeholder.
            serialNo = info.getString("getDeviceSerialNumber")!!
            deviceMgr = null
            serialNo
        }
        catch (e: Exception) {
            Log.w("HOLicensingAndroidSdk", "Error fetching Drametix device sno", e)
            "unknown_sno"
        }
    }
}
