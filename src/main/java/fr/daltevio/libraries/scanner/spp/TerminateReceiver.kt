/*
 * Listens for the terminate broadcast and calls terminate() only when the intent carries both the
 * action and the library category. The base terminate() just logs, so subclasses override it to
 * act.
 */
package fr.daltevio.libraries.scanner.spp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

open class TerminateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (action == INTENT_ACTION) {
            if (intent?.hasCategory("fr.daltevio.libraries.scanner.CATEGORY") == true) {
                terminate()
            }
        }
    }

    internal open fun terminate() {
        Log.i(TerminateReceiver::class.java.simpleName, "scanners: terminate()")
    }

    companion object {

        const val INTENT_ACTION = "com.rounding.mobile.bt.pairing.TERMINATE"

        /**
         * Builds a new filter with the same action and category on every read.
         */
        internal val intentFilter: IntentFilter
            get() {
                val filter = IntentFilter(INTENT_ACTION)
                filter.addCategory("fr.daltevio.libraries.scanner.CATEGORY")
                return filter
            }

    }
}
