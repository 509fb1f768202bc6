/*
 * Wraps the caller's listener so that each script outcome is logged, first a blank line and then a
 * status line, before the same call and message are passed on.
 */
package com.zalbevel.emulator

internal class SplashLoaderListener(

    private val loader: SplashJSLoader,
    private val listener: SplashJSLoader.Listener

) : SplashJSLoader.Listener {

    override fun onSuccess() {

        loader.logger.logInfo("")
        loader.logger.logInfo("script ended successfully")

        listener.onSuccess()
    }

    override fun onError(errorMsg: String) {

        loader.logger.logError("")
        loader.logger.logError("script ended with errors: $errorMsg")

        listener.onError(errorMsg)
    }
}
