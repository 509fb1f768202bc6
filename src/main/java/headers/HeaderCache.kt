package headers

import java.util.LinkedList

/**
 * Headers kept for the process a terminal window opens. A profile selection resets it and the
 * loaded profile sets it up; unless persistent, opening another process drops what it holds.
 */
class HeaderCache {
    val processedHeaders = HashSet<String>()
    val pendingHeaders = LinkedList<String>()
    var enabled = false
    var persistent = false
    var maxSize = 200
    private var processId = -1

    fun setProcessId(id: Int) {
        if (id != processId && !persistent) {
            processedHeaders.clear()
            pendingHeaders.clear()
        }
        processId = id
    }

    companion object {
        @JvmField
        val INSTANCE = HeaderCache()
    }
}
