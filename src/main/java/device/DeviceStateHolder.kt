package device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Follows the battery for the engine's BATTERY_LEVEL property (the service starts it and
 * unregisters its receiver on destroy) and keeps the device switches, such as the terminal's
 * screen lock, that the activities set.
 */
class DeviceStateHolder(@JvmField val context: Context) : Thread("DeviceStateHolder") {

    @JvmField
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            update(intent)
        }
    }

    override fun run() {
        // The battery broadcast is sticky, so the current state arrives at once.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { update(it) }
    }

    enum class State { ON, OFF }

    class Switch(@JvmField val name: String) {
        @JvmField var state = State.OFF
    }

    class BatteryState {
        @JvmField var isCharging = false
    }

    /** The screen in front: it shows each battery reading on its bar. */
    interface SwitchListener {
        fun onBatteryChanged(charging: Boolean, level: Int)
    }

    companion object {
        @JvmField var batteryLevel = 0
        @JvmField val batteryState = BatteryState()
        @JvmField var stateListener: SwitchListener? = null
        @JvmField val screenLock = Switch("screenLock")

        @JvmStatic
        fun setState(switch: Switch, state: State) {
            switch.state = state
        }

        fun update(intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            if (level >= 0 && scale > 0) batteryLevel = level * 100 / scale
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            batteryState.isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
            stateListener?.onBatteryChanged(batteryState.isCharging, batteryLevel)
        }
    }
}
