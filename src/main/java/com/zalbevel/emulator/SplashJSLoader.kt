/*
 * Runs an optional loader script at splash time. It reads TnxLoader.js from the preload directory
 * and, when the file exists and is not blank, loads it into an invisible web view attached to the
 * activity's content view. Otherwise it calls the caller's onSuccess at once, inside the
 * constructor. The page reaches a "tnx" JavaScript interface built over a TcmFolders object, which
 * lists the zip names and config folders and holds the web view and a SplashLoaderListener
 * wrapping the caller's listener. Console output from the page goes to the logger by level prefix.
 */
package com.zalbevel.emulator

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.dialogs.ZalbeVelUtil
import app.ui.CustomWebView
import com.obvitro.common.kotlin.common.CmnFiles
import com.zalbevel.emulator.kotlin.LogRotatorHelper
import java.io.File

internal class SplashJSLoader(
    activity: SplashScreen,
    val logger: LogRotatorHelper,
    listener: Listener
) {

    interface Listener {
        fun onSuccess()
        fun onError(errorMsg: String)
    }

    val activity: Activity = activity

    var script: String? = null

    init {

        val loadDir = File(ZalbeVelUtil.getPreLoadDir())
        val loadFile = File(ZalbeVelUtil.getPreLoadDir(), "TnxLoader.js")

        // Any missing piece, or a path of the wrong kind, skips the script and leads to onSuccess,
        // not onError.
        val ok = if (!loadDir.exists() || !loadFile.exists() || !loadDir.isDirectory || !loadFile.isFile) {
            false

        } else try {

            script = CmnFiles.readTextFile(loadFile.absolutePath)

            // A file holding only whitespace is treated like a missing one.
            !script.isNullOrBlank()

        } catch (ex: Throwable) {
            // A read failure is logged and also ends in onSuccess, so a broken loader file does
            // not stop the splash.
            Log.e("SplashJSLoader", "splash:errors: verifyStartLoader(): ${ex.message}")
            ex.printStackTrace()
            false
        }

        if (ok) {

            Log.i("SplashJSLoader", "splash: SplashJSLoader()")

            val folders = TcmFolders(logger)

            folders.callback = SplashLoaderListener(this, listener)

            val sjsli = SplashJSLoaderInterface(activity, folders)

            val webView = CustomWebView(activity).apply {
                visibility = View.INVISIBLE
                addJavascriptInterface(sjsli, "tnx")
                setOnConsoleListener(SplashCallbacks(this@SplashJSLoader))
            }

            activity.findViewById<ViewGroup>(android.R.id.content).addView(webView)

            folders.webView = webView

            // reports uncaught script errors back through the "tnx" interface
            val str1 = "window.addEventListener('error', event => {\n" +
                    "const { message, filename, lineno, colno, error } = event;\n" +
                    "tnx.exit(lineno + \": \" + message); });"

            val str2 = script
            // The error hook sits in its own script block ahead of the loaded code, so it is
            // registered first and survives a syntax error in that code. The script is passed as
            // an argument, so any % in it is not read as a format directive.
            val str = String.format(
                "<!DOCTYPE html><html><head></head><body><script>\n%s\n</script><script>%s</script></body></html>",
                str1,
                str2
            )

            // Using the preload directory as the base URL lets relative paths in the script
            // resolve against it.
            webView.loadDataWithBaseURL(
                ZalbeVelUtil.getPreLoadDir(),
                str,
                "text/html",
                "UTF-8",
                null
            )

        } else {

            Log.i("SplashJSLoader", "splash: SplashJSLoader(): exiting without any action...")

            listener.onSuccess()
        }
    }


    class TcmFolders(val logger: LogRotatorHelper) {
        @JvmField var webView: CustomWebView? = null
        var callback: SplashLoaderListener? = null

        lateinit var zips: Array<String>
        lateinit var configs: Array<String>

        /**
         * Paths are joined by plain concatenation, so the preload directory string must end with a
         * separator. A missing folder only logs a warning and leaves zips or configs
         * uninitialized, so reading them afterwards throws.
         */
        init {
            logger.logInfo("Reading TCM_ZIP.")
            val dirZip = File(ZalbeVelUtil.getPreLoadDir() + "TCM_ZIP")
            if (!dirZip.exists() || !dirZip.isDirectory) {
                logger.logWarning("folder TCM_ZIP not found")
            } else {
                val files = dirZip.listFiles(ModeFileFilter(1))
                if (files == null) {
                    zips = arrayOf()
                } else {
                    zips = Array(files.size) { "" }
                    for (i in files.indices) {
                        val n = files[i].name
                        logger.logInfo("Found ZIP: $n")
                        // Drops the four-character extension the filter guarantees, e.g.
                        // "Game.ZIP" becomes "Game".
                        zips[i] = n.substring(0, n.length - 4)
                    }
                }
            }

            logger.logInfo("Reading TCM_CONFIG.")
            val dirConf = File(ZalbeVelUtil.getPreLoadDir() + "TCM_CONFIG")
            if (!dirConf.exists() || !dirConf.isDirectory) {
                logger.logWarning("folder TCM_CONFIG not found")
            } else {
                // Mode 0 keeps subdirectories only, so configs holds folder names.
                val files = dirConf.listFiles(ModeFileFilter(0))
                if (files == null) {
                    configs = arrayOf()
                } else {
                    configs = Array(files.size) { "" }
                    for (i in files.indices) {
                        configs[i] = files[i].name
                    }
                }
            }
        }
    }


    internal class SplashCallbacks(private val loader: SplashJSLoader) : CustomWebView.OnConsoleListener {
        override fun onConsoleMessage(lineNumber: Int, msg: String) {
            when {
                // Each substring length equals its prefix length, trailing space included, e.g.
                // "[JS][WARNING] low" logs "low" as a warning. Messages with no prefix are logged
                // as info.
                msg.startsWith("[JS][INFO] ") -> loader.logger.logInfo(msg.substring(11))
                msg.startsWith("[JS][WARNING] ") -> loader.logger.logWarning(msg.substring(14))
                msg.startsWith("[JS][ERROR] ") -> loader.logger.logError(msg.substring(12))
                else -> loader.logger.logInfo(msg)
            }
        }
    }


}
