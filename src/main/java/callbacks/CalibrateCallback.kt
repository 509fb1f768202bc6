package callbacks

/**
 * The voice engine's calibration steps as the calibration screen follows them.
 */
interface CalibrateCallback {
    fun onCalibrateRequested(name: String?)
    fun calibrationDone(success: Boolean)
    fun calibrationNotConfigured()
}
