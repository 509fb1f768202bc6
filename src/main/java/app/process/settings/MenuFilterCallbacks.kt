/*
 * Sets which configuration-menu items are hidden each time a fragment resumes in the
 * ConfigurationActivity. Only onFragmentResumed acts; the other callbacks are empty. The
 * clear-license item is hidden on every screen except the application settings. The kiosk reset
 * item is hidden on any device whose manufacturer differs from the one checked.
 */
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
 * Each resume replaces the whole hidden-item array, so the most recently resumed fragment decides
 * what is shown.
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

        // The kiosk reset stays hidden on a device that isn't a Zebra, as ConfigurationActivity set it.
        val notZebra = Build.MANUFACTURER != "Zebra Technologies"
        // On the application screen of a matching device, the array is null, so no item is hidden.
        if (f is ApplicationSettingsFragment) {
            // On the application settings screen clear-license shows. On every other screen it is
            // hidden.
            activity.customActionBar.toolbarHelper.hiddenItemIds = if (notZebra) intArrayOf(R.id.popup_reset_zebra_kiosk) else null
        } else {
            // Outside the application screen, both items are hidden on a non-matching device, and
            // only clear-license is hidden on a matching one.
            if (notZebra) {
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
