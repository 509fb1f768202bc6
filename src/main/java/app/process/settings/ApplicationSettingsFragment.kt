/*
 * Builds the application settings screen from the cfg_application preference XML and keeps the
 * application config in step with it. onCreatePreferences points the shared config saver at the
 * application file, sets titles from numbered ConfigurationManager strings and loads the current
 * values into the entries. The exit switch and the profile drop-down then report edits to
 * changeListener. The listener writes each edit into mConfig.applicationMain and stores the whole
 * object as Gson JSON in configFile, which BaseConfigFragment writes to disk on pause.
 */
package app.process.settings

import android.os.Bundle
import androidx.preference.DropDownPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import app.dialogs.ActionDispatcher
import app.dialogs.ZalbeVelUtil
import com.google.gson.Gson
import com.zalbevel.emulator.R
import config.ConfigurationManager

/**
 * Fragment for "application.jcf" configuration settings
 */
class ApplicationSettingsFragment : BaseConfigFragment(ConfigurationManager.getInstance().getString(300)) {


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.cfg_application, rootKey)
        // This must run before changeListener can fire, because the listener dereferences
        // configFile with !!.
        setConfigPath(ZalbeVelUtil.getApplicationDir() + "_tnx_application.jcf")

        val selectorPrefs = findPreference<Preference>(getString(R.string.cfg_selector_key))
        selectorPrefs?.title = mConfig.getString(323)
        selectorPrefs?.summary = mConfig.getString(324)
        selectorPrefs?.extras?.putString("task", "profiles")
        selectorPrefs?.fragment = SelectorFragment::class.java.name
        // The fragment's arguments become the selector entry's extras, which carry task=profiles.
        // If the entry is missing, the arguments become null.
        arguments = selectorPrefs?.extras

        val prefCat = findPreference<PreferenceCategory>(getString(R.string.cfg_general_category_key))
        prefCat?.title = mConfig.getString(337)

        val app_version = findPreference<Preference>(getString(R.string.cfg_app_version_key))
        if (app_version != null) {
            app_version.title = mConfig.getString(115).replace("%s", mConfig.applicationMain.applicationGeneral.version)
        }

        val app_on_on_last_host_close = findPreference<SwitchPreferenceCompat>(getString(R.string.cfg_app_exit_on_last_host_close_key))
        app_on_on_last_host_close?.isChecked = mConfig.applicationMain.applicationGeneral.exitOnLastHostClose
        app_on_on_last_host_close?.onPreferenceChangeListener = changeListener
        app_on_on_last_host_close?.title = mConfig.getString(321)
        app_on_on_last_host_close?.summary = mConfig.getString(322)

        // Slot 0 is a "no profile" choice, so both arrays hold one more slot than there are
        // profiles. For example, with profiles A and B the display list is [string 349, A, B] and
        // the keys are [" ", A, B].
        val profile_values_display = Array<String>(mConfig.profiles.size + 1) { " " }
        val profile_values_key = Array<String>(mConfig.profiles.size + 1) { " " }
        profile_values_display[0] = mConfig.getString(349)

        mConfig.profiles.forEachIndexed { index, profile ->
            profile_values_display[index + 1] = profile.name
            profile_values_key[index + 1] = profile.name
        }

        val app_auto_select_profile = findPreference<DropDownPreference>(getString(R.string.cfg_app_auto_select_profile_key))
        app_auto_select_profile?.title = mConfig.getString(320)
        // An empty stored profile becomes " ", which matches the key of slot 0, so the "no
        // profile" choice shows as selected.
        app_auto_select_profile?.value = mConfig.applicationMain?.applicationGeneral?.autoSelectProfile?.ifEmpty { " " }
        app_auto_select_profile?.entries = profile_values_display
        app_auto_select_profile?.entryValues = profile_values_key
        app_auto_select_profile?.setDefaultValue(" ")
        app_auto_select_profile?.onPreferenceChangeListener = changeListener

    }
    private val changeListener = (ActionDispatcher(this) { actionId: String, newValue: Any? ->
        if (isAdded && view != null && activity != null) {
            val general = mConfig.applicationMain.applicationGeneral
            when (actionId) {
                getString(R.string.cfg_app_exit_on_last_host_close_key) -> general.exitOnLastHostClose = newValue as Boolean
                // The trim turns the " " key of slot 0 back into an empty string, so choosing "no
                // profile" stores an empty name.
                getString(R.string.cfg_app_auto_select_profile_key) -> general.autoSelectProfile = newValue.toString().trim()
                else -> return@ActionDispatcher
            }
            // Only the pending JSON is updated here. The file itself is rewritten later, by
            // onPause in BaseConfigFragment.
            configFile!!.json = Gson().toJson(mConfig.applicationMain)
        }
    })

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
