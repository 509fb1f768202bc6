package com.obvitro.common.kotlin.common

import android.os.Environment
import java.io.File

/** The shared folders of the apps on external storage (ZalbeVel/, nextApps/ ...); every path ends with a separator. */
class CmnFiles {
    companion object {
        @JvmStatic
        fun getRootDir(): String = Environment.getExternalStorageDirectory().absolutePath + File.separator

        @JvmStatic
        fun getBasePath(): String = getRootDir()

        @JvmStatic
        fun basePath(): String = getBasePath()

        // A base URL for pages the app shows from text.
        @JvmStatic
        fun getBaseDir(): String = "file://" + getBasePath()

        @JvmStatic
        fun getCmnPath(): String = getBasePath() + "nextApps" + File.separator

        // The engine's folder: the one that holds Application/.
        @JvmStatic
        fun appDirPath(): String = getRootDir() + "ZalbeVel" + File.separator

        /** The file's text, or null when there is no such file. */
        @JvmStatic
        fun readFile(path: String?): String? = path?.let { File(it) }?.takeIf { it.isFile }?.readText()

        @JvmStatic
        fun readTextFile(path: String): String = File(path).readText()
    }
}
