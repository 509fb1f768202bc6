/*
 * Updates the action-bar headset icon from broadcast headset reports, and lets an activity ask for
 * those reports. requestHeadsetState sends an ordered query broadcast naming the action that
 * replies should use. onReceive handles replies on either of the two report actions, forwarding
 * icon changes to the host's controller.barLayout. The enabled flag, shared across calls, blocks
 * status updates between a BLUETOOTH_OFF and the next BLUETOOTH_ON. When the query action itself
 * reaches this receiver, the controller's headset registration is dropped instead.
 */
package actionbar

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obvitro.common.LoggerService
import java.util.Locale

internal class HeadsetReceiver(listener: ActionBarHeadsetListener?) : BroadcastReceiver() {
    interface HeadsetHost

    /**
     * Set once in init from the constructor argument; every branch casts it to
     * ActionBarHeadsetListener before use.
     */
    val host: HeadsetHost?
    var enabled = true

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null) {
            when (intent.action) {
                "net.zalbevel.headset.connection.listener.ACTION", "com.voixtreme.engine.query.response.HEADSET" -> {
                    val name =
                        intent.getStringExtra("com.voixtreme.engine.extra.headset.NAME")
                    val mac =
                        intent.getStringExtra("com.voixtreme.engine.extra.headset.MAC")
                    val stateName =
                        intent.getStringExtra("com.voixtreme.engine.extra.headset.STATUS")
                    // Read before the status so an input type can override whatever status came
                    // with it.
                    val micType = intent.getStringExtra("com.voixtreme.engine.extra.headset.INPUT_TYPE")
                    Log.i("ht", "headsets: " + intent.action + ": " + stateName)
                    // An "OPEN" input type in any letter case wins over the status, showing the
                    // (false, true) icon even while disabled.
                    if (micType != null && micType!!.toUpperCase(Locale.getDefault()) == "OPEN") {
                        (host as ActionBarHeadsetListener).controller.barLayout
                            .updateHeadsetIcon(false, true)
                        return
                    }
                    // A report without a status leaves the icon unchanged.
                    if (stateName == null) return
                    // BLUETOOTH_ON is handled before the enabled check so it can lift the block
                    // set by BLUETOOTH_OFF.
                    if (stateName == "BLUETOOTH_ON") {
                        enabled = true
                        (host as ActionBarHeadsetListener).controller.barLayout.updateHeadsetIcon(false, true)
                        return
                    }
                    // While disabled, CONNECTED, DISCONNECTED and RECONNECTING are dropped, and
                    // the icon stays in its (false, false) state.
                    if (!enabled) return
                    when (stateName) {
                        "CONNECTED" -> (host as ActionBarHeadsetListener).controller
                            .barLayout.updateHeadsetIcon(true, true)
                        "DISCONNECTED" -> (host as ActionBarHeadsetListener).controller
                            .barLayout.updateHeadsetIcon(false, true)
                        "BLUETOOTH_OFF" -> {
                            // Of all the statuses, only this one passes false as the second flag.
                            enabled = false
                            (host as ActionBarHeadsetListener).controller.barLayout
                                .updateHeadsetIcon(false, false)
                        }
                        "RECONNECTING" -> (host as ActionBarHeadsetListener).controller
                            .barLayout.updateHeadsetIcon(false, true)
                        else -> Log.w("Connector", "headsets: unknown statue: $stateName")
                    }
                }
                "com.voixtreme.engine.query.HEADSET" -> {
                    // The receiver gets its own query broadcast here, and it tears down the
                    // controller's headset registration.
                    val listener = host as ActionBarHeadsetListener
                    LoggerService.logWarning("CustomActionBar", "voices: headsets: voixtremeAbsent()")
                    listener.controller.unregisterHeadset()
                }
                else -> {
                }
            }
        }
    }

    companion object {
        /**
         * With subscribe true or false, asks the headset service to report state on the report
         * action that onReceive handles.
         */
        @JvmStatic
        fun requestHeadsetState(activity: Activity, subscribe: Boolean) {
            val intent = Intent("com.voixtreme.engine.query.HEADSET")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("com.voixtreme.engine.query.headset.extra.SUBSCRIBE", subscribe)
            intent.putExtra(
                "com.voixtreme.engine.query.headset.extra.ACTION",
                "net.zalbevel.headset.connection.listener.ACTION"
            )
            // An ordered broadcast with no permission, so receivers run one at a time rather than
            // all at once.
            activity.sendOrderedBroadcast(intent, null)
        }
    }

    init {
        host = listener
    }
}
