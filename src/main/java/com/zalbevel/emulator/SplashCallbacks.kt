package com.zalbevel.emulator

import com.zalbevel.emulator.application.TnxApplication
import util.DialogHelper
import webview.ConsoleBridge

/**
 * This class is responsible for defining
 * callback methods for certain actions
 * that take place in certain functions.
 *
 * @param owner Will be the instance of the class in question
 */
class SplashCallbacks(val owner: Any) :
    ConsoleBridge.OnConsoleListener, DialogHelper.PositiveCallback {

    /**
     * owner must be a SplashJSLoader here; anything else throws ClassCastException.
     */
    override fun onConsoleMessage(type: Int, message: String) {
        val jsLoader = owner as SplashJSLoader
        jsLoader.logger.logInfo("CONSOLE.LOG: $type: $message")
    }

    override fun onPositive() {
        // owner must be an ExitHandler whose screen holds a service. The service stops and the
        // application reference is cleared before the screen finishes.
        val screen = (owner as SplashScreen.ExitHandler).screen
        screen.zalbeVelService!!.stopSelf()
        val app = screen.application as TnxApplication
        app.setZalbeVelService(null)
        screen.finish()
    }
}
