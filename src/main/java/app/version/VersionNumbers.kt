/*
 * Represents a version as integer components and reads one from a binary stream.
 */
package app.version

import app.versioning.VersionBase
import java.io.DataInputStream
import java.io.InputStream

class VersionNumbers(vararg numbers: Int) : VersionBase(*numbers) {

    class VersionReader {
        companion object {
            @JvmStatic
            fun readVersion(s: InputStream?): VersionNumbers {
                val inputStream = DataInputStream(s)
                // The stream holds a big-endian count followed by that many ints, so 3, 1, 0, 7
                // gives 1.0.7. A count of 0 or less gives no components, and a short stream throws
                // EOFException.
                val components = 1..inputStream.readInt()
                val numbers = components.map { inputStream.readInt() }.toIntArray()
                return VersionNumbers(*numbers)
            }
        }
    }

    companion object {
        @JvmField
        val CURRENT = VersionNumbers(1, 0, 7)

        init {
            // an empty version is created during class initialization and not kept
            VersionNumbers()
        }
    }
}
