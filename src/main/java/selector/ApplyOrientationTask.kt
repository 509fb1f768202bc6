package selector

import com.zalbevel.emulator.select_pph.SelectPPH
import config.OrientationInfo

/**
 * Turns the screen for the "orientation" step; the rotation's onConfigurationChanged() rebuilds
 * the screen and resumes the steps.
 */
class ApplyOrientationTask(val pph: SelectPPH, val spec: OrientationInfo) : Runnable {
    override fun run() {
        pph.requestedOrientation = spec.requestedOrientation
    }
}
