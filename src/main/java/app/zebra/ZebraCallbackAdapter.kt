package app.zebra

/**
 * Keeps the serial number that the OEM provider answered, then hands the outcome on
 */
class ZebraCallbackAdapter(private val callback: ZebraSerialCallback) : ZebraSerialCallback by callback {
    override fun onSuccess(result: String?) {
        if (result != null) {
            ZebraSerialCache.cachedSerial = result
        }
        callback.onSuccess(result)
    }
}
