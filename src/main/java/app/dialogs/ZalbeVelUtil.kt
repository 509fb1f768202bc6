/*
 * Static helpers, exposed to Java through @JvmStatic and @JvmField, that format messages with the
 * default locale and pass them to one of three logging sinks. They also build directory paths by
 * joining strings onto the root returned by CmnFiles.getRootDir(). The directory getters build on
 * each other: Security is built from the ZalbeVel directory, and SSH and SSL from Security. The
 * Application and Profiles paths spell out the ZalbeVel segment themselves.
 */
package app.dialogs

import com.obvitro.common.LoggerService
import com.obvitro.common.kotlin.common.CmnFiles
import com.zalbevel.coreapi.ZalbeVelApi
import logging.Logger2
import java.io.File
import java.util.Locale

class ZalbeVelUtil {
    companion object {
        /**
         * Resolved when the companion object is first initialized; logToZalbeVel writes through
         * it.
         */
        @JvmField
        val api: ZalbeVelApi = ZalbeVelApi.getInstance()

        @JvmStatic
        fun logTerminal(format: String, vararg args: Any) {
           // Logged under the fixed tag at LoggerService's error level; the default locale decides
           // how numbers in args render.
           var s = String.format(Locale.getDefault(), format, *args)
            LoggerService.logError("TerminalWindow", s)
        }

        @JvmStatic
        fun logDebug(tag: String, format: String?, vararg args: Any) {
            // The !! makes a null format throw NullPointerException before anything is logged; the
            // text goes to LoggerService at verbose level.
            var s = String.format(Locale.getDefault(), format!!, *args)
            LoggerService.logVerbose(tag, s)
        }

        @JvmStatic
        fun logError(tag: String, format: String?, vararg args: Any) {
            // Same null rule as logDebug; the text goes to LoggerService at warning level.
            var s = String.format(Locale.getDefault(), format!!, *args)
            LoggerService.logWarning(tag, s)
        }

        // Paths starting with "$/" are relative to the application directory
        @JvmStatic
        fun resolvePath(path: String?): String {
           // A null path yields an empty string instead of an exception.
           if (path == null) {
               return ""
           }
            if (path.length > 1 && path.startsWith("$/")) {
                // Drops the two-character prefix, so "$/conf/a.ini" becomes getApplicationDir() +
                // "conf/a.ini", and "$/" alone gives the application directory itself.
                return getApplicationDir() + path.substring(2)
            }
            return path
        }

        @JvmStatic
        fun getApplicationDir(): String {
            return CmnFiles.getRootDir() + "ZalbeVel/Application/"
        }

        @JvmStatic
        fun getPersistentUpdateDir(): String {
            return getZalbeVelDir() + "PersistentUpdate" + File.separator
        }

        @JvmStatic
        fun getPreLoadDir(): String {
            return getZalbeVelDir() + "PreLoad" + File.separator
        }

        @JvmStatic
        fun getProfileProcessesDir(profileName: String): String {
            // For "P" this gives root + "ZalbeVel/Application/Profiles/P/Processes/".
            return getProfilesDir() + profileName + File.separator + "Processes" + File.separator
        }

        @JvmStatic
        fun getProfilesDir(): String {
            return CmnFiles.getRootDir() + "ZalbeVel/Application/Profiles" + File.separator
        }

        @JvmStatic
        fun getSshDir(): String {
            return getSecurityDir() + "SSH" + File.separator
        }

        @JvmStatic
        fun getSslDir(): String {
            return getSecurityDir() + "SSL" + File.separator
        }

        @JvmStatic
        fun getSecurityDir(): String {
            return getZalbeVelDir() + "Security" + File.separator
        }

        @JvmStatic
        fun getZalbeVelDir(): String {
           // Ends with "/" so every getter built on it can append names directly.
           return CmnFiles.getRootDir() + "ZalbeVel/"
        }

        @JvmStatic
        fun getShutdownPath(directoryOnly: Boolean): String {
            if (directoryOnly) {
                return getZalbeVelDir()
            }
            // true gives the directory that holds the shutdown file, false the file's full path.
            return getZalbeVelDir() + "shutdown.tnx"
        }

        @JvmStatic
        fun logVerbose(tag: String, format: String?, vararg args: Any) {
            val s = String.format(Locale.getDefault(), format!!, *args)
            Logger2.debug(tag, s)
        }

        @JvmStatic
        fun logPrint(tag: String, format: String, vararg args: Any) {
            val s = String.format(Locale.getDefault(), format, *args)
            Logger2.print(tag, s)
        }

        @JvmStatic
        fun logToZalbeVel(tag: String, format: String, vararg args: Any) {
            val s = String.format(Locale.getDefault(), format, *args)
            api.logToFile(tag, s)
        }
    }
}
