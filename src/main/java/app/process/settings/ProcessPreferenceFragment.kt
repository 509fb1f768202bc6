/*
 * Shows and edits the general settings of one process configuration as a preference screen.
 * onCreatePreferences reads the fragment arguments, loads the process object from the config path,
 * and fills each preference from its general block. The emulation type, voice, trigger and
 * auto-select host preferences all share one change listener. On a change, applyChange copies the
 * new value into the matching field of the loaded process and writes the whole object back to
 * configFile as JSON, so the process must be loaded before any change arrives.
 */
package app.process.settings

import android.os.Bundle
import androidx.preference.DropDownPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat

import app.dialogs.ActionDispatcher
import com.daltevio.library.json.zalbevel.process.ProcessMain
import com.google.gson.Gson
import com.zalbevel.emulator.R

class ProcessPreferenceFragment: BaseConfigFragment("") {
    lateinit var processPath:String
    lateinit var process: ProcessMain

    private val changeListener = ActionDispatcher(this, 4).also { it.changeHandler = ::applyChange }

    private fun applyChange(key: String, newValue: Any?) {
        val general = process.general
        when (key) {
            getString(R.string.cfg_prc_emulation_type_key) -> general.emulationType = newValue.toString()
            getString(R.string.cfg_prc_voice_key) -> general.usesVoice = newValue as Boolean
            getString(R.string.cfg_prc_trigger_key) -> general.usesTriggers = newValue as Boolean
            // Text that is blank or not a number after trimming stores 0, the no-host value; for
            // example "2" stores host position 2.
            getString(R.string.cfg_prc_auto_select_host_key) -> general.autoConnectHost = newValue.toString().trim().toIntOrNull() ?: 0
            else -> return
        }
        // Only the four known keys reach this line, so other keys never rewrite the file; the
        // whole process object is serialized again, not just the changed field.
        configFile!!.json = Gson().toJson(process)
    }

    companion object{
        const val DEFAULT_POSITION = 0
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.cfg_process, rootKey)

        title = arguments?.getString("process","")!!
        processPath = arguments?.getString("path")?:""
        val prcConfig = arguments?.getString("prcConfig")?:""
        setConfigPath(prcConfig)
        // When no process can be read, setup stops here and no preference gets its value or
        // listener.
        process = readConfig(prcConfig) as ProcessMain? ?:return
        // The host selector opens the selector fragment with the current process context
        val selector = findPreference<Preference>(getString(R.string.cfg_selector_key))
        selector?.also { pf->
            pf.extras.also {
                it.putString("task", "hosts")
                it.putString("profile", arguments?.getString("profile"))
                it.putString("process", title)
                it.putString("path", processPath)
                it.putString("prcConfig", prcConfig)
            }
            pf.fragment = SelectorFragment::class.java.name
            pf.title = mConfig.getString2(339)
            pf.summary = mConfig.getString2(340)
        }
        // From here on, the fragment's arguments are the selector's extras, or null when the
        // selector preference is absent.
        arguments = selector?.extras

        findPreference<PreferenceCategory>(getString(R.string.cfg_general_category_key))?.also {
            it.title = mConfig.getString2(337)
        }
        findPreference<DropDownPreference>(getString(R.string.cfg_prc_emulation_type_key))?.also {
            it.title = mConfig.getString2(338)
            it.value = process.general?.emulationType
            it.onPreferenceChangeListener = changeListener
        }

        findPreference<SwitchPreferenceCompat>(getString(R.string.cfg_prc_voice_key))?.also {
            it.isChecked = process.general!!.usesVoice==true
            it.onPreferenceChangeListener = changeListener
            it.summary = mConfig.getString2(326)
            it.summaryOff = mConfig.getString2(328)
        }

        findPreference<SwitchPreferenceCompat>(getString(R.string.cfg_prc_trigger_key))?.also {pf->
            pf.isChecked = process.general!!.usesTriggers
            pf.onPreferenceChangeListener = changeListener
            pf.summary = mConfig.getString2(331)
            pf.summaryOff = mConfig.getString2(359)
        }

        process.hosts!!.let {hosts->
            // First entry means "no host selected", the rest are 1-based host positions
            var entries:Array<CharSequence> = Array(hosts.size+1){" "}
            // With two hosts, the entries are the no-host label plus both host labels, and the
            // values are "0", "1" and "2".
            var values = Array(hosts.size+1){"0"}
            entries[0] = mConfig.getString2(349)!!
            hosts.forEachIndexed { index, host ->
                entries[index+1]=host.label
                values[index+1]=(index+1).toString()
            }
            findPreference<DropDownPreference>(getString(R.string.cfg_prc_auto_select_host_key))?.also{pf ->
                pf.summary = mConfig.getString2(360)
                // The stored number is turned into text so it matches one of the values built
                // above; a null general gives "null", which matches no entry.
                pf.value = process.general?.autoConnectHost.toString()
                pf.entries = entries
                pf.entryValues = values
                pf.setDefaultValue(" ")
                pf.onPreferenceChangeListener = changeListener
            }
        }

    }
}
