/*
 * Sends each message to Android logcat under a fixed tag, with a prefix and level marker, and to
 * the LogRotator's logger at the matching level.
 */
package com.zalbevel.emulator.kotlin

import android.util.Log
import app.logging.LogRotator

class LogRotatorHelper(params : LogRotator.LogRotatorParams) {

    private val logger = LogRotator(params)
    private val prefix = "splash:"

    private val tag = "SplashScreenBase"

    enum class LogType {
        INFORMATION,
        WARNING,
        ERROR
    }

    fun logError(message: String) {
        // The prefix already ends with ":", so logcat shows "splash::errors: …"; the rotated log
        // gets the bare message.
        val line = "$prefix:errors: $message"
        Log.e(tag, line)
        logger.logger.severe(message)
    }

    fun logInfo(message: String) {
        val line = "$prefix: $message"
        Log.i(tag, line)
        logger.logger.info(message)
    }

    fun closeFileHandler() {
        logger.fileHandler?.close()
    }

    fun logWarning(message: String) {
        val line = "$prefix:warnings: $message"
        Log.w(tag, line)
        logger.logger.warning(message)
    }
}
