package app.process.settings

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalbevel.emulator.R
import com.zalbevel.emulator.kotlin.menu_configuration.ConfigurationActivity

/**
 * Each time a fragment resumes, this sets which popup menu items are hidden. The other lifecycle
 * callbacks do nothing.
 */
class MenuFilterCallbacks(val activity: ConfigurationActivity): FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
    }
    override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
    }
    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
    }
    override fun onFragmentActivityCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {

        if (f is ApplicationSettingsFragment) {
            // On the application settings screen the hidden list is cleared. On every other
            // screen, clear-license is hidden.
            activity.customActionBar.toolbarHelper.hiddenItemIds = null
        } else {
            // This is an exact, case-sensitive match on the manufacturer string. Only on these
            // devices is the kiosk-reset item also hidden outside the application settings screen.
            if (Build.MANUFACTURER == "Zebra Technologies") {
                activity.customActionBar.toolbarHelper.hiddenItemIds =
                    intArrayOf(R.id.popup_clear_license, R.id.popup_reset_zebra_kiosk)
            } else {
                activity.customActionBar.toolbarHelper.hiddenItemIds = intArrayOf(R.id.popup_clear_license)
            }
        }
    }
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
    }
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
    }
    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
    }
    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
    }
    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
    }
    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
    }
    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
    }
}
