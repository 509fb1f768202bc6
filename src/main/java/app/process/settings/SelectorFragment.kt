/*
 * Fills a generic list screen of numbered selector preferences for one of three tasks named by the
 * "task" argument: profiles, the processes of a profile, or the hosts of a process. Each filled
 * row is enabled, titled and pointed at the next fragment: ProfileSettingsFragment,
 * ProcessPreferenceFragment or HostSettingsFragment. Its extras carry profile, process, path and
 * config file, so each level hands its context down to the next. Rows are looked up by keys
 * cfg_selector_key1 onward; items past the 39th, or without a matching key, are skipped.
 */
package app.process.settings

import android.os.Bundle
import androidx.preference.Preference
import config.ConfigurationManager
import app.dialogs.ZalbeVelUtil
import com.daltevio.library.json.zalbevel.process.ProcessMain
import com.daltevio.library.json.zalbevel.process.hosts.HostMain
import com.obvitro.common.LoggerService
import com.zalbevel.emulator.KioskCallbacks
import com.zalbevel.emulator.R
import java.io.File
import java.util.ArrayList

class SelectorFragment : BaseConfigFragment("") {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Load the Preferences from the XML file
        setPreferencesFromResource(R.xml.cfg_selector, rootKey)

        // Without a task argument the screen stays as inflated from XML; unknown tasks fall
        // through to the empty else branch.
        val task = arguments?.getString("task") ?: return

        when (task) {
            "profiles" -> {
                // list of profiles
                title = ConfigurationManager.getInstance().getString(301) // list of profiles
                for ((i, profile) in mConfig.profiles.withIndex()) {
                    // At most 39 rows are filled: indices 0 to 38 map through i + 1 to keys
                    // cfg_selector_key1 to cfg_selector_key39.
                    if (i >= 39) break
                    val profilePreference: Preference? = findPreference("cfg_selector_key" + (i + 1).toString())
                    LoggerService.d("SelectorFragment", "eml: profile fragment name 1: " + ProfileSettingsFragment::class.java.name)
                    LoggerService.d("SelectorFragment", "eml: profile fragment name 2: " + ProfileSettingsFragment::class.java.simpleName)
                    if (profilePreference == null) continue
                    profilePreference.title = profile.name
                    profilePreference.isEnabled = true
                    profilePreference.fragment = ProfileSettingsFragment::class.java.name
                    //path to JCF file
                    profilePreference.extras.putString("profile", profile.name)
                    profilePreference.extras.putString("process", "")
                    // The path ends with a separator because ProfileSettingsFragment appends file
                    // names to it directly, e.g. <appdir>Profiles/Default/ for profile Default.
                    profilePreference.extras.putString("path", ZalbeVelUtil.getApplicationDir() +
                            "Profiles/" + profile.name + "/")
                    // Each profile's extras are also merged into this fragment's arguments, so
                    // values from later rows overwrite those of earlier ones under the same keys.
                    profilePreference.extras?.let { arguments?.putAll(it) }
                    profilePreference.onPreferenceClickListener = KioskCallbacks(3)
                }

            }

            "processes" -> {
                // list of processes by profile selection
                title = ConfigurationManager.getInstance().getString(302) //list of processes
                // This profile name and the path below come from the extras set by
                // ProfileSettingsFragment.
                var profile = arguments?.getString("profile").orEmpty()
                //path to processes dir
                val prn_dir = arguments?.getString("path") + "Processes/"
                // list of process folders in profile path
                val processes: MutableList<String> = ArrayList()
                val process_dir = File(prn_dir)
                if (process_dir.isDirectory) {
                    if (process_dir.listFiles() != null) {
                        // list of path files
                        val path_files = process_dir.listFiles()!!
                        // Only sub-directories count as processes; a missing or unreadable folder
                        // leaves the list empty and no rows are filled.
                        for (file in path_files) {
                            if (file.isDirectory) {  //process for emulator require no JSON file
                                processes.add(file.name)
                            }
                        }
                    }
                }
                for ((i, process) in processes.withIndex()) {
                    if (i >= 39) break
                    val processPreference: Preference? = findPreference("cfg_selector_key" + (i + 1).toString())
                    if (processPreference == null) continue
                    processPreference.title = process
                    processPreference.isEnabled = true
                    processPreference.fragment = ProcessPreferenceFragment::class.java.name
                    //path to JSON file
                    processPreference.extras.putString("profile", profile)
                    processPreference.extras.putString("process", process)
                    // Each process gets its own folder path, e.g. <profile dir>Processes/P1/ for
                    // process P1.
                    processPreference.extras.putString("path", "$prn_dir$process/")
                    // prcConfig is the full path of the process config file; the "hosts" branch of
                    // this class reads it.
                    processPreference.extras.putString("prcConfig", "$prn_dir${process}/" + "_tnx_process.jcf")
                    processPreference.onPreferenceClickListener = KioskCallbacks(4)
                }
            }

            "hosts" -> {
                // list of host-views by process selection
                title = ConfigurationManager.getInstance().getString(303) //list of hosts
                val profile = arguments?.getString("profile").orEmpty()
                val process = arguments?.getString("process").orEmpty()
                val path = arguments?.getString("path")
                val cfg = arguments?.getString("prcConfig").orEmpty()
                // The process config is registered and read; a null result returns before any row
                // is filled.
                setConfigPath(cfg)
                val prc = readConfig(cfg) as ProcessMain? ?: return
                val lstHosts: Array<HostMain> = prc.hosts
                for ((i, host) in lstHosts.withIndex()) {
                    if (i >= 39) break
                    val hostPreference: Preference? = findPreference("cfg_selector_key" + (i + 1).toString())
                    if (hostPreference == null) continue
                    // The host label serves both as the row title and as the "host" extra passed
                    // to HostSettingsFragment.
                    hostPreference.title = host.label
                    hostPreference.isEnabled = true
                    hostPreference.fragment = HostSettingsFragment::class.java.name
                    //path to JCF file
                    hostPreference.extras.putString("profile", profile)
                    hostPreference.extras.putString("process", process)
                    hostPreference.extras.putString("host", host.label)
                    hostPreference.extras.putString("path", path.toString())
                    // The same config path is forwarded to every host row.
                    hostPreference.extras.putString("prcConfig", cfg)
                    hostPreference.onPreferenceClickListener = KioskCallbacks(2)
                }
            }

           else -> {}
        }
    }

    companion object {
        const val SELECTION_DEFAULT = 0
    }
}
