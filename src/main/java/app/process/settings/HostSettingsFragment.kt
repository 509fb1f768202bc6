/*
 * Shows and edits the server and proxy settings of one host in a process config file. The fragment
 * arguments supply the host label, which becomes the title, and the process file path.
 * onCreatePreferences reads that file, picks the host whose label matches, and fills the server
 * host, port, proxy host and use-proxy entries. Each edit changes the selected host inside
 * processConfig, and the whole config is then stored as JSON in configFile for BaseConfigFragment
 * to write on pause.
 */
package app.process.settings

import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import app.dialogs.ActionDispatcher
import com.daltevio.library.json.zalbevel.process.ProcessMain
import com.google.gson.Gson
import com.daltevio.library.json.zalbevel.process.hosts.HostMain
import com.zalbevel.emulator.R

/**
 * Fragment for the host(s) listed within a given "process.jcf" configuration file
 */
class HostSettingsFragment : BaseConfigFragment("") {

    private lateinit var processConfig : ProcessMain

    /**
     * This stays null when no host label matches the title, so edits then change nothing.
     */
    private var selectedHost : HostMain? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.cfg_host, rootKey)

        // Throws if the fragment has no arguments. A missing "host" key gives an empty title
        // instead.
        title = arguments?.getString("host", "")!!
        val path = arguments?.getString("path")
        val prcConfigPath = arguments?.getString("prcConfig") ?: ""
        setConfigPath(prcConfigPath)
        // If the file can't be read or parsed, setup stops here and the entries keep their XML
        // defaults.
        processConfig = this.readConfig(prcConfigPath) as ProcessMain? ?: return

        // When several hosts share the label, the last match wins.
        processConfig.hosts?.forEach { host : HostMain ->
            if (host.label  == this.title) {
                selectedHost = host
            }
        }

        this.setupPageEntries(title)
    }

    private val hostChangeListener = (ActionDispatcher(this) { hostKey, newValue: Any? ->
        if (view != null && activity != null) {
            when (hostKey) {
                getString(R.string.cfg_prc_hosts_host_key) -> selectedHost?.server?.host = newValue.toString()
                // a port that isn't a number keeps the port
                getString(R.string.cfg_prc_hosts_port_key) -> selectedHost?.server?.port = newValue.toString().toIntOrNull() ?: return@ActionDispatcher
                getString(R.string.cfg_prc_hosts_proxy_key) -> selectedHost?.proxy?.host = newValue.toString()
                // Only the text "true", in any letter case, turns the proxy on.
                getString(R.string.cfg_prc_hosts_use_proxy_key) -> selectedHost?.proxy?.on = newValue.toString().toBoolean()
                else -> return@ActionDispatcher
            }
        }
        // This runs after the when block, even when the view check fails. Unknown keys and
        // non-numeric ports return before reaching it.
        configFile!!.json = Gson().toJson(processConfig)
    })


    /**
     * Initializes the various page headers and the server and proxy settings for the selected host
     */
    private fun setupPageEntries(host : String) {

        val serverPreferenceCategory = findPreference<PreferenceCategory>(getString(R.string.cfg_prc_hosts_server_category_key))
        serverPreferenceCategory?.title = mConfig.getString(341)
        val host_server_host = findPreference<EditTextPreference>(getString(R.string.cfg_prc_hosts_host_key))
        host_server_host?.title = mConfig.getString(343)
        host_server_host?.text = selectedHost?.server?.host
        host_server_host?.onPreferenceChangeListener = hostChangeListener
        val host_server_port = findPreference<EditTextPreference>(getString(R.string.cfg_prc_hosts_port_key))
        host_server_port?.title = mConfig.getString(344)
        host_server_port?.text = selectedHost?.server?.port.toString()
        host_server_port?.onPreferenceChangeListener = hostChangeListener

        val proxyPreferenceCategory = findPreference<PreferenceCategory>(getString(R.string.cfg_prc_hosts_proxy_category_key))
        proxyPreferenceCategory?.title = mConfig.getString(345)
        val host_proxy_host = findPreference<EditTextPreference>(getString(R.string.cfg_prc_hosts_proxy_key))
        host_proxy_host?.title = mConfig.getString(348)
        host_proxy_host?.text = selectedHost?.proxy?.host
        host_proxy_host?.onPreferenceChangeListener = hostChangeListener
        val host_use_proxy = findPreference<SwitchPreferenceCompat>(getString(R.string.cfg_prc_hosts_use_proxy_key))
        host_use_proxy?.title = mConfig.getString(346)
        host_use_proxy?.summary = mConfig.getString(347)
        // With no selected host or no proxy, the switch shows as off.
        host_use_proxy?.isChecked = selectedHost?.proxy?.on?:false
        host_use_proxy?.onPreferenceChangeListener = hostChangeListener


    }



    companion object {
        const val DEFAULT_PORT_INDEX = 0
    }
}
