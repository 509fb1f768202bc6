/*
 * Sets up a java.util.logging Logger that writes to a size-rotated set of files. Construction
 * builds a FileHandler from the params, gives it a formatter that prefixes each record with a
 * millisecond timestamp and optionally a level, and adds it to the class-named logger. On
 * IOException it only logs a warning, leaving fileHandler null.
 */
package app.logging

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

class LogRotator(params: LogRotatorParams) {

    data class LogRotatorParams(
        val maxSizeInBytes: Int,
        val path: String,
        val pattern: String,
        val addLevel: Boolean,
        val fileCount: Int = 2,
        val writeToLogcat: Boolean = false
    )

    val logger = Logger.getLogger(LogRotator::class.java.name)
    var fileHandler: FileHandler? = null

    init {
        try {
            // The final true appends to existing files instead of truncating them, and rotation
            // keeps fileCount files of up to maxSizeInBytes each.
            val fileHandler = FileHandler(
                "${params.path}/${params.pattern}",
                params.maxSizeInBytes,
                params.fileCount,
                true
            )

            fileHandler.formatter = RecordFormatter(params.addLevel)
            // When false, records reach only this file handler, not parent handlers.
            logger.useParentHandlers = params.writeToLogcat
            logger.addHandler(fileHandler)

            this.fileHandler = fileHandler
        } catch (e: IOException) {
            logger.warning("Failed to initialize log handler: ${e.message}")
        }
    }

    class RecordFormatter(val addLevel: Boolean) : Formatter() {
        companion object {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRANCE)
        }

        override fun format(record: LogRecord): String {
            val timestamp = dateFormat.format(record.millis)
            return if (addLevel) {
                // SEVERE prints as ERROR, and %-8s left-aligns the level to width 8, so INFO
                // becomes "INFO    " and messages line up.
                val level = if (record.level == Level.SEVERE) "ERROR" else record.level.toString()
                String.format("$timestamp: %-8s: %s\n", level, formatMessage(record))
            } else {
                "$timestamp: ${formatMessage(record)}\n"
            }
        }
    }
}
