package app.touch

import android.os.Build
import android.view.MotionEvent
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard
import config.ConfigurationManager
import kotlin.math.max
import kotlin.math.min

/**
 * Rewrites keyboard touches into single-pointer events for ZalbeVelKeyboard; Y is always fixed so
 * only X carries the position.
 */
object TouchEventDispatcher {
    // Check if running on ZalbeVel fingerprint
    val isZalbeVelFingerprint = ConfigurationManager.Flags.checkFingerprint &&
            Build.FINGERPRINT.contains("13-20-02.00-TG-U01-STD-HEL-04")

    /**
     * Dispatches a scaled touch event to the ZalbeVel keyboard
     */
    fun dispatchScaledTouch(
        zalbeVelKeyboard: ZalbeVelKeyboard,
        ev: MotionEvent,
        inputDimY: Float,
        inputDimX: Float,
        inputDimYStart: Float
    ) {
        // Use X/Y depending on fingerprint
        val position = if (isZalbeVelFingerprint) ev.x else ev.y
        zalbeVelKeyboard.show()

        // Normalize the coordinate to [0, inputDimX]
        val scaled = min(
            inputDimX,
            max(0f, (position - inputDimYStart)) / (inputDimY - inputDimYStart) * inputDimX
        )

        val targetEvent = MotionEvent.obtain(
            ev.downTime,
            ev.eventTime,
            ev.action,
            scaled,
            5f,
            ev.metaState
        )

        zalbeVelKeyboard.dispatchTouchEvent(targetEvent)
        // The obtained event returns to the pool here and must not be used after dispatch.
        targetEvent.recycle()
    }

    /**
     * Dispatches a swapped touch event to the ZalbeVel keyboard
     */
    fun dispatchSwappedTouch(zalbeVelKeyboard: ZalbeVelKeyboard, ev: MotionEvent) {
        val outX = if (isZalbeVelFingerprint) ev.y else ev.x

        val swappedEvent = MotionEvent.obtain(
            ev.downTime,
            ev.eventTime,
            ev.action,
            outX,
            5f,
            ev.metaState
        )
        
        zalbeVelKeyboard.dispatchTouchEvent(swappedEvent)
        swappedEvent.recycle()
    }

    /**
     * Dispatches a touch event whose X coordinate is mapped onto the target height
     */
    fun dispatchPrecisionTouch(
        zalbeVelKeyboard: ZalbeVelKeyboard,
        sourceEvent: MotionEvent,
        sourceWidth: Float,
        targetWidth: Float,
        targetHeight: Float
    ) {
        // Example: x 50 over sourceWidth 200 with targetHeight 800 gives mappedY 200; X stays at
        // the target's horizontal centre.
        val mappedY = sourceEvent.x / sourceWidth * targetHeight
        
        // Pressure, size, precision, source and edge flags are copied so only the position differs
        // from the source.
        val targetEvent = MotionEvent.obtain(
            sourceEvent.downTime,
            sourceEvent.eventTime,
            sourceEvent.action,
            targetWidth / 2,
            mappedY,
            sourceEvent.pressure,
            sourceEvent.size,
            sourceEvent.metaState,
            sourceEvent.xPrecision,
            sourceEvent.yPrecision,
            sourceEvent.deviceId,
            sourceEvent.edgeFlags
        )
        targetEvent.source = sourceEvent.source
        
        zalbeVelKeyboard.dispatchTouchEvent(targetEvent)
        targetEvent.recycle()
    }
}
