package app.connection

class ScannerManager2 {
    private var listener: VoiceEventListener? = null
    private val scanners = ArrayList<SppConnection>()

    fun findScanner(tag: String): SppConnection? {
        for (s in scanners) {
            if (s.tag == tag) return s
        }
        return null
    }

    fun setListener(listener: VoiceEventListener) {
        this.listener = listener
        for (scanner in scanners) {
            scanner.listener = this.listener
        }
    }

    fun removeScanner(scanner: SppConnection) {
        scanners.remove(scanner)
        scanner.onDisconnected()
    }
}
