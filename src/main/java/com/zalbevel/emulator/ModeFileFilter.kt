/*
 * Selects files for a directory listing by a mode number fixed at construction: update archives,
 * any zip file, license files, or directories.
 */
package com.zalbevel.emulator

import fr.daltevio.libraries.licensing.HOLicensing
import fr.daltevio.libraries.licensing.HOLicensingCommon
import java.io.File
import java.io.FileFilter
import java.util.Locale

internal class ModeFileFilter(private val mode: Int) : FileFilter {

    override fun accept(file: File): Boolean {

        return when (mode) {

            // Lowercasing with the default locale makes the prefix and suffix match regardless of
            // case.
            8, 9 -> {
                val name = file.name.lowercase(Locale.getDefault())
                name.startsWith("_tnx_update_") && name.endsWith(".zip")
            }

            1 -> {
                val name = file.name
                // Requires a name longer than four characters, so a file named just ".zip" is
                // rejected.
                name.length > 4 && file.isFile && name.substring(name.length - 4)
                    .equals(".zip", ignoreCase = true)
            }

            11 -> {
                HOLicensingCommon.isLicenseFile(file)
            }

            0, 2, 3, 4, 5, 6, 7, 10 -> {
                file.isDirectory
            }

            else -> {
                // Any mode not listed above falls back to the same license-file check as mode 11.
                HOLicensingCommon.isLicenseFile(file)
            }
        }
    }
}
