package app.dialogs

import actionbar.BatteryLevelUpdater
import androidx.preference.Preference
import callback.StatusListener
import device.DeviceStateHolder
import app.terminal.TerminalWindow2
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.kotlin.menu_configuration.ConfigurationActivity
import com.zalbevel.emulator.select_pph.LicenseRegistration
import com.zalbevel.emulator.select_pph.SelectPphDialogListener
import com.zalbevel.emulator.service.EmulatorService
import fr.daltevio.holicensingmobilesdk.business.HOLicensingSDKManager
import fr.daltevio.libraries.licensing.HOLicensingCommon
import java.io.File

/**
 * Each callback casts target to the type that callback expects, so one instance only serves the
 * callbacks that match its target; any other call throws ClassCastException.
 */
class ActionDispatcher(val target: Any, val mode: Int) : DeviceStateHolder.SwitchListener,
    Preference.OnPreferenceChangeListener, MessageDialog2.PositiveCallback, MessageDialog.ResultCallback,
    MessageDialog2.NegativeCallback, StatusListener {

    /** Settings pages hand their own change handler, called with the preference's key. */
    var changeHandler: ((String, Any?) -> Unit)? = null

    constructor(target: Any, handler: (String, Any?) -> Unit) : this(target, -1) {
        changeHandler = handler
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        changeHandler?.invoke(preference.key, newValue)
        return true
    }

    override fun onBatteryChanged(charging: Boolean, level: Int) {
        val activity = target as TerminalActivity
        activity.actionBar?.let { activity.runOnUiThread(BatteryLevelUpdater(it, charging, level)) }
    }

    override fun onResult(pResCode: Boolean) {
        (target as LicenseRegistration).listener?.onRegistered();
    }

    /**
     * Mode 0x02 wipes local license state: both license files, the stored keys, the config fields
     * and all contracts, then sets the host license to 0. Every other mode reloads processes.
     */
    override fun onPositive() {
        when (mode) {
            0x02 -> {
                val activity = target as ConfigurationActivity
                val tnxHoLicensingFile = File(ZalbeVelUtil.getProfilesDir(), "_tnx_license.txt")
                // Deletes only a regular file, so a directory with this name is left in place.
                if (tnxHoLicensingFile.exists() && tnxHoLicensingFile.isFile) {
                    tnxHoLicensingFile.delete()
                }
                val vxtHoLicensingFile = File("/" + "sdc" + "ard", "voixtreme/_vxt_license.txt")
                if (vxtHoLicensingFile.exists() && vxtHoLicensingFile.isFile) {
                    vxtHoLicensingFile.delete()
                }

                // Clear the stored license keys
                val preferenceStore = activity.settings
                preferenceStore.writeString("sasdfho33a", "")
                preferenceStore.writeString("s\u00f1d2asdo8a", "")
                preferenceStore.writeBoolean("forceCalibrate", true)
                preferenceStore.writeString("sqdlfho82b", "")

                val config = activity.layoutState
                config.licenseAk = ""
                config.setLicenseRc("")
                HOLicensingCommon.removeAllContracts(activity)
                EmulatorService.playBeep(0)
                ZalbeVelApi.setHostLicense(0)
                return
            }
            else -> {
                SelectPphDialogListener.reloadProcesses(target as SelectPphDialogListener)
            }
        }
    }

    override fun onNegative() {
        // HOST DISCONNECT
        val boundService = (target as TerminalWindow2.NetworkEventHandler).terminal.service
        boundService.disconnectHost(boundService.currentHost, true)
    }

    override fun get(): Any? {
        return HOLicensingSDKManager.awaitSerialNumber(target as kotlin.jvm.internal.Ref.ObjectRef<*>)
    }
}
