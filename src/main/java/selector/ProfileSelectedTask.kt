package selector

import com.zalbevel.emulator.select_pph.SelectPPH

/**
 * Goes on with a profile click once Bluetooth is ready: a locked profile asks for its password
 * (the unlock path clicks the profile again); otherwise the steps run before the load are queued
 * and started.
 */
class ProfileSelectedTask(val pph: SelectPPH, val mode: Int) : Runnable {
    override fun run() {
        if (!pph.activeProfile!!.isPasswordValidated()) {
            pph.startKioskVerification("profile")
            return
        }
        val steps = SelectPPH.pendingSteps
        steps.clear()
        steps.addAll(listOf("orientation", "scannerLibrary", "sdk", "clean"))
        pph.beforeProfile()
    }
}
