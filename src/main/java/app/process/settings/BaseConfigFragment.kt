/*
 * Supplies the shared state and lifecycle for the config preference screens. A subclass calls
 * setConfigPath before it reads or edits, readConfig parses a JSON file into a profile or process
 * model, and change listeners put updated JSON into configFile. onPause then has ConfigFileSaver
 * write that JSON to disk. On attach and resume the fragment shows its title in the
 * ConfigurationActivity action bar and appends it to the breadcrumb.
 */
package app.process.settings

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import app.files.FileUtils
import com.google.gson.Gson
import com.daltevio.library.json.zalbevel.process.ProcessMain
import com.daltevio.library.json.zalbevel.profile.ProfileMain
import com.obvitro.common.LoggerService
import com.zalbevel.emulator.kotlin.menu_configuration.ConfigurationActivity
import config.ConfigurationManager
import java.io.IOException
import java.io.Serializable

/**
 * Base preference fragment for application configuration
 */
abstract class BaseConfigFragment(var title: String) : PreferenceFragmentCompat() {


    /**
     * Holds the pending JSON for the current screen. It stays null until setConfigPath runs.
     */
    @JvmField
    protected var configFile : ConfigFileSaver? = null
    var configurationActivity : ConfigurationActivity? = null
    protected val mConfig : ConfigurationManager = ConfigurationManager.getInstance()


    /**
     * This is the breadcrumb text captured before this screen's title is appended.
     */
    @JvmField
    var breadCrumbPrefix : String = ""

    protected fun setConfigPath(filePath : String)
    {
        configFile = ConfigFileSaver(filePath)
    }

    protected fun setPreferenceArguments(extras : Bundle?) {
        arguments = extras
    }


    /**
     * Returns null when the file can't be read or parsed. Callers cast the result to the model
     * they expect.
     */
    protected fun readConfig(file : String?) : Serializable? {

        return (readConfigJson(file)?: return@readConfig null)

    }


        private fun readConfigJson(file : String?) : Serializable? {
        var json : String?
        try {
            json = FileUtils.readFileText(file)
        } catch (io: IOException) {
            io.printStackTrace()
            json = null
        }
        if (json == null)
            return null

        // the config file path must be set before a config is read
        configFile!!
        try {

            var outPut : Serializable? = null
                outPut = when {
                    // A path ending in _tnx_profile.jcf parses as ProfileMain. Every other path,
                    // including the application file, parses as ProcessMain.
                    file!!.endsWith("_tnx_profile.jcf") -> Gson().fromJson(json, ProfileMain::class.java)
                    else -> Gson().fromJson(json, ProcessMain::class.java)
                }

            return outPut


        } catch (ex: Exception) {
            // Parse errors are logged and then reported to the caller as null.
            LoggerService.logException("BaseFragment", ex)
            return null

        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ConfigurationActivity) {
            configurationActivity = context
            context.customActionBar.showTextBar(title, true)
            // The prefix is captured only on the first attach, so a later attach doesn't stack
            // titles. For example, a prefix "Settings" and the title "Host1" give
            // "Settings/Host1".
            if(breadCrumbPrefix.isEmpty())
                breadCrumbPrefix = configurationActivity?.breadCrumb?.text.toString()

            configurationActivity?.breadCrumb?.let {
                it.text = "$breadCrumbPrefix/$title"
            }

        }
    }



    override fun onResume() {
        super.onResume()
        this.configurationActivity?.breadCrumb?.let{
            it.text = "$breadCrumbPrefix/$title"
        }

        this.configurationActivity?.customActionBar?.showTextBar(title, true)
    }

    override fun onPause() {
        super.onPause()
        // Pending edits are saved each time the screen pauses. Nothing is written if no edit has
        // set the JSON.
        configFile?.rewriteConfig()
    }


}
