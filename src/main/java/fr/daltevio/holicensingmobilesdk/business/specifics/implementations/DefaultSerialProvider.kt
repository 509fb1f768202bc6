/*
 * Fallback serial provider that queries nothing and always returns the fixed placeholder
 * "unknown_sno" from getSpecificSerialNumber.
 */
package fr.daltevio.holicensingmobilesdk.business.specifics.implementations

import android.content.Context
import serial.SerialNumberFetcher

/**
 * Default implementation for serial number
 */
public class DefaultSerialProvider(context: Context) : SerialNumberFetcher(context) {
    override suspend fun getSpecificSerialNumber(): String {
        return "unknown_sno"
    }
}
