package app.zebra

/**
 * The serial number read once from the Zebra OEM provider, for the rest of the process
 */
object ZebraSerialCache {
    @Volatile
    var cachedSerial: String? = null
}
