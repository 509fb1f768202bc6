/*
 * Builds the settings screen for one profile by reading its JSON config from the directory passed
 * in the fragment arguments. It then fills each preference from the loaded ProfileMain:
 * auto-selected process, scanner SDK and reader, pick list, printer, Bluetooth SPP and beacon.
 * Every preference shares one ActionDispatcher, which calls applyChange on each edit. applyChange
 * writes the value into the in-memory profile and re-serialises the whole object with Gson into
 * configFile.json. applyChange and populatePrinterPreferences both read the lateinit profile, so
 * they depend on onCreatePreferences having set it first.
 */
package app.process.settings

import android.os.Build
import android.os.Bundle
import androidx.preference.DropDownPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import config.ConfigurationManager
import app.dialogs.ActionDispatcher
import com.daltevio.library.json.zalbevel.profile.ProfileMain
import com.google.gson.Gson
import com.zalbevel.emulator.R
import java.io.File
import java.util.ArrayList
import java.util.Arrays

/**
 * The base class gets an empty string here; the real config location is supplied later through
 * setConfigPath once the arguments have been read.
 */
class ProfileSettingsFragment : BaseConfigFragment("") {

    /**
     * A single listener is attached to every editable preference on this screen, and its
     * changeHandler is bound to applyChange, so all edits go through the same key switch.
     */
    private val changeHandler = ActionDispatcher(this, 5).also { it.changeHandler = ::applyChange }
    /**
     * Profile directory taken from the arguments; file and folder names are appended to it
     * directly, so it is expected to end with a separator.
     */
    private var path: String? = ""
    /**
     * Assigned only after readConfig returns a non-null result; on a null result
     * onCreatePreferences returns early and this stays uninitialised.
     */
    private lateinit var profile: ProfileMain

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Load the Preferences from the XML file
        setPreferencesFromResource(R.xml.cfg_profile, rootKey)

        // read json config
        title = arguments?.getString("profile", "")!!
        // path e.g.: mnt/sdcard/.../Profiles/Default/
        path = arguments?.getString("path")
        // The config file name is concatenated onto the directory, e.g. path
        // ".../Profiles/Default/" gives ".../Profiles/Default/_tnx_profile.jcf"; a null path
        // yields just the bare file name.
        val prfConfig = path.orEmpty() + "_tnx_profile.jcf"
        // The path is registered with the base class before readConfig is called with the same
        // string.
        setConfigPath(prfConfig)
        // A null result ends setup here, leaving every preference as inflated from XML, with no
        // titles from the configuration manager and no listeners attached.
        val tmpProfile = readConfig(prfConfig) as ProfileMain? ?: return
        profile = tmpProfile
        val cfg: ConfigurationManager = mConfig

        val selector1: Preference? = findPreference(getString(R.string.cfg_selector_key))
        selector1?.title = cfg.getString(335)     //Processes
        selector1?.summary = cfg.getString(336)
        // These extras carry the profile name and directory to SelectorFragment, whose "processes"
        // branch lists the sub-folders of <path>Processes/.
        selector1?.extras?.putString("task", "processes")
        selector1?.extras?.putString("profile", title)   //current profile-package name
        selector1?.extras?.putString("path", path)
        selector1?.fragment = SelectorFragment::class.java.name
        setArguments(selector1?.extras)

        val genCat: PreferenceCategory? = findPreference(getString(R.string.cfg_general_category_key))
        genCat?.title = cfg.getString(337)     // general

        //AUTO select Process
        // scan profile dir for processes
        val prcPath = path.orEmpty() + "Processes"
        var i = 0
        val prcs: MutableList<String> = ArrayList()
        // Each sub-directory of <path>Processes counts as one process; plain files are ignored,
        // and a missing directory leaves the list empty.
        val prcsDir = File(prcPath)
        if (prcsDir.isDirectory) {
            if (prcsDir.listFiles() != null) {
                // list of path files
                val path_files = prcsDir.listFiles()!!
                for (file in path_files) {
                    if (file.isDirectory) {  //process for emulator require no JSON file
                        prcs.add(file.name)
                    }
                }
            }
        }

        // Entry and value arrays are one longer than the process list: slot 0 holds the "not set"
        // label with value " ", and process n goes to slot n+1. With processes A and B: entries
        // [not set, A, B], values [" ", A, B].
        val prcsArr = arrayOfNulls<CharSequence>(prcs.size + 1)
        for (ii in prcsArr.indices) {
            prcsArr[ii] = " "
        }
        val prcsValues = arrayOfNulls<CharSequence>(prcs.size + 1)
        for (ii in prcsValues.indices) {
            prcsValues[ii] = " "
        }
        prcsArr[0] = cfg.getString(349) // not set
        i = 0
        for (process in prcs) {
            prcsArr[++i] = process
            prcsValues[i] = process
        }
        var autoProcess: DropDownPreference? = findPreference(getString(R.string.cfg_prf_auto_select_process_key))
        autoProcess?.title = cfg.getString(350)
        // An empty autoSelectProcess is shown as " " so that it matches the "not set" entry value;
        // applyChange trims the value back to empty when saving.
        autoProcess?.value = profile.general?.autoSelectProcess?.ifEmpty { " " }
        autoProcess?.entries = prcsArr
        autoProcess?.entryValues = prcsValues
        autoProcess?.setDefaultValue(" ")
        autoProcess?.onPreferenceChangeListener = changeHandler

        // SDK
        val sdkCat: PreferenceCategory? = findPreference(getString(R.string.cfg_sdk_category_key))
        sdkCat?.title = cfg.getString(325)    // sdk scanner

        val sdkOn: SwitchPreferenceCompat? = findPreference(getString(R.string.cfg_prf_sdk_on_key))
        sdkOn?.isChecked = profile.scanner?.sdk?.on!!
        sdkOn?.onPreferenceChangeListener = changeHandler
        sdkOn?.title = cfg.getString(358)  // ON
        sdkOn?.summary = cfg.getString(351) //Enables ...
        val sdkReaders = profile.scanner?.sdk?.readers
        i = sdkReaders?.size!!
        val list = arrayOfNulls<String>(i)
        for (ii in list.indices) {
            list[ii] = " "
        }
        var selReader = ""
        // Reader names are copied in their stored order while the reader flagged on is remembered.
        // If several are on, the last one wins; if none is, selReader stays empty and matches no
        // entry.
        sdkReaders!!.forEachIndexed { i, sdkReader ->
            list[i] = sdkReader.name
            if (sdkReader.on) {
                selReader = list[i].toString()
            }
        }

        // Sorting happens after selReader is taken, so the selection is tracked by name rather
        // than index. Entries and values stay identical, e.g. readers [b, A] become [A, b] for
        // both.
        val k = String.CASE_INSENSITIVE_ORDER
        Arrays.sort(list, k)
        val readerValues = arrayOfNulls<String>(list.size)
        for (ii in list.indices) {
            readerValues[ii] = " "
        }
        for (ii in list.indices) {
            readerValues[ii] = list[ii]
        }
        val pckReader: DropDownPreference? = findPreference(getString(R.string.cfg_prf_sdk_reader_key))
        pckReader?.title = cfg.getString(356) //name
        // The summary provider is cleared before the summary is set, because androidx rejects
        // setSummary on a preference that still has a SummaryProvider.
        if (list.isEmpty()) {  //no readers loaded
            pckReader?.summaryProvider = null
            pckReader?.summary = cfg.getString(357) // no readers available
        } else {
            pckReader?.entries = list
            pckReader?.entryValues = readerValues
        }
        pckReader?.value = selReader
        pckReader?.setDefaultValue(" ")

        // Attach an OnPreferenceChangeListener to the readers spinner to handle changes
        pckReader?.onPreferenceChangeListener = changeHandler

        // only for zebra
        if (Build.MANUFACTURER == "Zebra Technologies") {
            //PICKLIST
            val picklist_ui: Array<CharSequence?> = arrayOfNulls(3)
            // This block runs only when Build.MANUFACTURER equals the checked string; on other
            // devices the pick list preference keeps its XML state and gets no listener.
            picklist_ui[0] = cfg.getString(353) // off
            picklist_ui[1] = cfg.getString(354) // Software
            picklist_ui[2] = cfg.getString(355) // Hardware
            // Value " " stands for off: applyChange treats any blank value as pickList = false,
            // while "SOFTWARE" or "HARDWARE" turn it on and are stored as the type.
            val picklist_types: Array<CharSequence?> = arrayOfNulls(3)
            picklist_types[0] = " "
            picklist_types[1] = "SOFTWARE"
            picklist_types[2] = "HARDWARE"
            val pckPreference: DropDownPreference? = findPreference(getString(R.string.cfg_prf_sdk_picklist_key))
            pckPreference?.title = cfg.getString(352) // picklist
            pckPreference?.entries = picklist_ui
            pckPreference?.entryValues = picklist_types
            pckPreference?.setDefaultValue(" ")
            pckPreference?.onPreferenceChangeListener = changeHandler
            pckPreference?.isEnabled = true
            // The stored pickListType is shown only while pickList is true; otherwise the off
            // entry is selected, whatever type is stored.
            val isPickListOn = profile.scanner?.sdk?.pickList!!
            if (isPickListOn) {
                pckPreference?.value = profile.scanner?.sdk?.pickListType
            } else {
                pckPreference?.value = " "
            }
        }
        //PRINTER
        populatePrinterPreferences()

        // Bluetooth SPP
        val nbCat: PreferenceCategory? = findPreference(getString(R.string.cfg_bt_spp_category_key))
        nbCat?.title = cfg.getString(330)     // spp

        var nbOn: SwitchPreferenceCompat? = findPreference(getString(R.string.cfg_prf_bt_spp_on_key))
        nbOn?.isChecked = profile.scanner?.bluetoothSPP?.on!!
        nbOn?.onPreferenceChangeListener = changeHandler
        nbOn?.title = cfg.getString(358) // "ON"
        nbOn?.summary = cfg.getString(332) //"Enables ..."
        // nbOn is reused for the unpair-barcode switch once the SPP switch has been set up.
        nbOn = findPreference(getString(R.string.cfg_prf_bt_spp_unpair_barcode_on_key))
        nbOn?.isChecked = profile.scanner?.bluetoothSPP?.showUnpairBarcode!!
        nbOn?.onPreferenceChangeListener = changeHandler
        nbOn?.title = cfg.getString(333) //Unpairing barcode
        nbOn?.summary = cfg.getString(334)

        // iBEACON
        val ibCat: PreferenceCategory? = findPreference(getString(R.string.cfg_beacon_category_key))
        ibCat?.title = cfg.getString(327)   // ibeacon

        val ibOn: SwitchPreferenceCompat? = findPreference(getString(R.string.cfg_prf_beacon_on_key))
        ibOn?.isChecked = profile.beacon?.on!!
        ibOn?.onPreferenceChangeListener = changeHandler
        ibOn?.title = cfg.getString(358) //ON
        ibOn?.summary = cfg.getString(329)
    }

    //region private
    private fun applyChange(key: String, newValue: Any?) {
        // Keys are matched against resource strings at run time. The first matching branch updates
        // one field of the profile, and every non-Boolean value is handled as its toString form.
        val sdk = profile.scanner.sdk
        val printer = profile.printer
        val value = newValue.toString()
        when (key) {
            // Trimming turns the " " of the "not set" entry back into an empty string.
            getString(R.string.cfg_prf_auto_select_process_key) -> profile.general.autoSelectProcess = value.trim()
            getString(R.string.cfg_prf_sdk_on_key) -> sdk.on = newValue as Boolean
            // Picking a reader sets on for every reader with exactly that name and off for all
            // others, e.g. choosing "A" from [A, b] leaves only A on.
            getString(R.string.cfg_prf_sdk_reader_key) -> sdk.readers.forEach { it.on = it.name == value }
            getString(R.string.cfg_prf_sdk_picklist_key) -> {
                // A blank value leaves pickListType as it was and only clears pickList.
                sdk.pickList = value.isNotBlank()
                if (sdk.pickList) sdk.pickListType = value
            }
            getString(R.string.cfg_prf_printer_on_key) -> printer.on = newValue as Boolean
            getString(R.string.cfg_printer_by_key) -> printer.connectionType = value
            getString(R.string.cfg_printer_bt_filter_key) -> printer.printerBluetooth.filter = value
            getString(R.string.cfg_printer_auto_connect_mac_key) -> printer.printerBluetooth.autoConnectMAC = value
            getString(R.string.cfg_printer_bt_pin_key) -> printer.printerBluetooth.pin = value
            getString(R.string.cfg_printer_usb_filter_key) -> printer.printerUSB.filter = value
            getString(R.string.cfg_printer_auto_connect_usb_key) -> printer.printerUSB.autoConnect = newValue as Boolean
            getString(R.string.cfg_prf_bt_spp_on_key) -> profile.scanner.bluetoothSPP.on = newValue as Boolean
            getString(R.string.cfg_prf_bt_spp_unpair_barcode_on_key) -> profile.scanner.bluetoothSPP.showUnpairBarcode = newValue as Boolean
            getString(R.string.cfg_prf_beacon_on_key) -> profile.beacon.on = newValue as Boolean
            else -> return
        }
        // The whole profile is serialised again on every handled change; there is no partial
        // update.
        configFile!!.json = Gson().toJson(profile)
    }

    private fun getProfile(): ProfileMain {
        return profile
    }


    /**
     * Fills the printer section, returning early if the printer object or any of its preferences
     * is missing. Only the group matching the stored connection type receives values and
     * listeners: Bluetooth filter, MAC and PIN, or USB filter and auto-connect. The other group is
     * disabled. The split is decided once here, so switching the dropdown updates the stored type
     * through applyChange without re-running this method.
     */
    private fun populatePrinterPreferences() {
        var printer = getProfile().printer
        if (printer == null) return
        val cat: PreferenceCategory? = findPreference(getString(R.string.cfg_printer_category_key))
        if (cat == null) return
        val cfg: ConfigurationManager = mConfig
        cat.title = cfg.getString(361) //printer
        var prn_on_off: SwitchPreferenceCompat? = findPreference(getString(R.string.cfg_prf_printer_on_key))
        if (prn_on_off == null) return
        prn_on_off.isChecked = printer.on
        prn_on_off.onPreferenceChangeListener = changeHandler
        prn_on_off.title = cfg.getString(358) // on
        prn_on_off.summary = cfg.getString(362) //enables ...
        var prn_serv_list: DropDownPreference? = findPreference(getString(R.string.cfg_printer_by_key))
        if (prn_serv_list == null) return
        prn_serv_list.title = cfg.getString(363) //by
        prn_serv_list.setDefaultValue("BY_BLUETOOTH")
        prn_serv_list.onPreferenceChangeListener = changeHandler
        // read the connection type
        val setUSB = printer.connectionType == "BY_USB"
        if (setUSB) {
            prn_serv_list.value = "BY_USB"
        } else {
            prn_serv_list.value = "BY_BLUETOOTH"
        }
        // bluetooth
        var bt_filter_txt: EditTextPreference? = findPreference(getString(R.string.cfg_printer_bt_filter_key))
        if (bt_filter_txt == null) return
        // usb
        var usb_filter_txt: EditTextPreference? = findPreference(getString(R.string.cfg_printer_usb_filter_key))
        if (usb_filter_txt == null) return
        // autoconnect
        var auto_mac_txt: EditTextPreference? = findPreference(getString(R.string.cfg_printer_auto_connect_mac_key))
        if (auto_mac_txt == null) return
        // autoconnect usb
        var auto_usb_txt: SwitchPreferenceCompat? = findPreference(getString(R.string.cfg_printer_auto_connect_usb_key))
        if (auto_usb_txt == null) return
        //pin
        var bt_pass_txt: EditTextPreference? = findPreference(getString(R.string.cfg_printer_bt_pin_key))
        if (bt_pass_txt == null) return
        if (!setUSB) { //BLUETOOTH
            bt_filter_txt.title = cfg.getString(365) //filter
            bt_filter_txt.text = printer.printerBluetooth.filter
            bt_filter_txt.onPreferenceChangeListener = changeHandler
            bt_filter_txt.isEnabled = true
            // Empty or null stored values show a "none" label as the summary instead of blank
            // text.
            bt_filter_txt.summary =
                if (printer.printerBluetooth.filter.isNullOrEmpty()) cfg.getString(371) //none
                else printer.printerBluetooth.filter
            //autoconnect
            auto_mac_txt.title = cfg.getString(367) //autoconnect mac
            auto_mac_txt.text = printer.printerBluetooth.autoConnectMAC
            auto_mac_txt.onPreferenceChangeListener = changeHandler
            auto_mac_txt.isEnabled = true
            auto_mac_txt.summary =
                if (printer.printerBluetooth.autoConnectMAC.isNullOrEmpty()
                ) cfg.getString(370) //none autoconnect
                else printer.printerBluetooth.autoConnectMAC
            //pass
            bt_pass_txt.title = cfg.getString(366) //PIN
            bt_pass_txt.text = printer.printerBluetooth.pin
            bt_pass_txt.onPreferenceChangeListener = changeHandler
            bt_pass_txt.isEnabled = true
            bt_pass_txt.summary =
                if (printer.printerBluetooth.pin.isNullOrEmpty()) cfg.getString(372) //none pin
                else printer.printerBluetooth.pin
            // The USB controls stay visible but disabled, and they get no listener in this branch.
            usb_filter_txt.isEnabled = false
            auto_usb_txt.isEnabled = false
        } else {
            usb_filter_txt.title = cfg.getString(365) //filter
            usb_filter_txt.text = printer.printerUSB.filter
            usb_filter_txt.onPreferenceChangeListener = changeHandler
            usb_filter_txt.isEnabled = true
            usb_filter_txt.summary =
                if (printer.printerUSB.filter.isNullOrEmpty()) cfg.getString(371) //none
                else printer.printerUSB.filter
            //autoconnect
            auto_usb_txt.isChecked = printer.printerUSB.autoConnect
            auto_usb_txt.onPreferenceChangeListener = changeHandler
            auto_usb_txt.title = cfg.getString(358) //on
            auto_usb_txt.summary = cfg.getString(368) //enables auto
            auto_usb_txt.isEnabled = true
            bt_filter_txt.isEnabled = false
            auto_mac_txt.isEnabled = false
            bt_pass_txt.isEnabled = false
        }

    }
    //endregion
}
