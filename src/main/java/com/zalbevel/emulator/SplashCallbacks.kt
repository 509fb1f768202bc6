package com.zalbevel.emulator

import com.zalbevel.emulator.application.TnxApplication
import app.dialogs.MessageDialog2
import app.ui.CustomWebView

/**
 * This class is responsible for defining
 * callback methods for certain actions
 * that take place in certain functions.
 *
 * @param owner Will be the instance of the class in question
 */
class SplashCallbacks(val owner: Any) :
    CustomWebView.OnConsoleListener, MessageDialog2.PositiveCallback {

    /**
     * owner must be a SplashJSLoader here; anything else throws ClassCastException.
     */
    override fun onConsoleMessage(lineNumber: Int, message: String) {
        val jsLoader = owner as SplashJSLoader
        jsLoader.logger.logInfo("CONSOLE.LOG: $lineNumber: $message")
    }

    override fun onPositive() {
        // owner must be a LoaderListener whose screen holds a service. The service stops and the
        // application reference is cleared before the screen finishes.
        val screen = (owner as SplashScreen.LoaderListener).screen
        screen.zalbeVelService!!.stopSelf()
        val app = screen.application as TnxApplication
        app.setZalbeVelService(null)
        screen.finish()
    }
}
