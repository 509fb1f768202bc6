package app.connection

/**
 * Holds the scanner connections, looks them up by tag and gives them all one shared listener.
 */
class ScannerManager2 {
    @JvmField var listener: VoiceEventListener? = null
    @JvmField val scanners = ArrayList<SppConnection>()

    /**
     * Searches the list in order and returns the first scanner with an equal tag, or null; get and
     * getClient are aliases.
     */
    fun findScanner(tag: String): SppConnection? {
        for (s in scanners) {
            if (s.tag == tag) return s
        }
        return null
    }

    fun get(tag: String) = findScanner(tag)

    fun getClient(tag: String) = findScanner(tag)

    fun register(listener: VoiceEventListener) = setListener(listener)

    /**
     * Only scanners already in the list get the listener; scanners added later are not updated by
     * this call.
     */
    fun setListener(listener: VoiceEventListener) {
        this.listener = listener
        for (scanner in scanners) {
            scanner.listener = this.listener
        }
    }

    /**
     * onDisconnected runs even when the scanner was not in the list.
     */
    fun removeScanner(scanner: SppConnection) {
        scanners.remove(scanner)
        scanner.onDisconnected()
    }
}
