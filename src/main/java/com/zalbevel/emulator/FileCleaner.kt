/*
 * Keeps a prefix and, in the companion, the ZalbeVel directory path in two forms, plus a helper
 * that deletes a file or whole directory tree children first.
 */
package com.zalbevel.emulator

import com.zalbevel.emulator.kotlin.LogRotatorHelper
import app.dialogs.ZalbeVelUtil
import java.io.File

class FileCleaner(screen: SplashScreen, val logRotator: LogRotatorHelper, callback: SplashScreen.ScreenRef) {
    var prefix = ""

    companion object {
        // the ZalbeVel dir, where prepareZip stages a ZIP, without its trailing separator
        val trimmedDir = ZalbeVelUtil.getZalbeVelDir().let {
            val length = it.length
            // An empty directory path gives an empty string instead of calling substring with an
            // end index of -1.
            if (length < 1) {
                ""
            } else {
                it.substring(0, length - 1)
            }
        }

        val rootDir = ZalbeVelUtil.getZalbeVelDir()

        fun deleteRecursively(f: File) {
            if (f.isDirectory) for (c in f.listFiles()!!) {
                deleteRecursively(c)
            }
            f.delete()
        }
    }
}
