package com.zalbevel.emulator

import config.ConfigurationManager
import logging.Logger2

/**
 * The last start-up step of the splash screen, once the companion apps have been looked up.
 */
object Bootstrap {
    @JvmStatic
    fun initialize() {
        val config = ConfigurationManager.instance
        Logger2.info("SplashScreen", "splash: bootstrap: pairing v" + config.bluetoothPairingVersion
                + ", calibrate v" + config.calibrateVersion + ", engine v" + config.engineVersion
                + ", bar scanner v" + config.barScannerVersion)
    }
}
