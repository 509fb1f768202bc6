package com.zalbevel.emulator

/**
 * Mode 0 closes the splash once SelectPPH has been started; mode 1 is the orientation fallback,
 * which shows the splash when no rotation arrived in time.
 */
class SplashRetryTask(val screen: SplashScreenBase, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> screen.finish()
            else -> screen.showLicenseSplash()
        }
    }
}
