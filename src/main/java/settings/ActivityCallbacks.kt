package settings

import com.zalbevel.emulator.KioskCallbacks
import com.zalbevel.emulator.kiosk.KioskFunctions
import com.zalbevel.emulator.kotlin.menu_configuration.ConfigurationActivity

/**
 * The configuration screen's "reset Zebra kiosk": once the EMDK is open, every navigation-bar
 * button is enabled again.
 */
class ActivityCallbacks(val activity: ConfigurationActivity) : KioskFunctions.KioskActions {

    override fun onGenericSetup() {}

    override fun onHoneywellSetup() {}

    override fun onEmdkOpened() {
        val kiosk = activity.kioskFunctions ?: return
        kiosk.applyNavBarProfile(KioskCallbacks(0), activity.layoutState.createButtonVisibility(true, true), false)
    }
}
