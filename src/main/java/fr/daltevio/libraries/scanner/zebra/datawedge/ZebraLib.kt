/*
 * Configures Zebra's DataWedge service by sending it command broadcasts and handling its
 * asynchronous replies in the inner ZebraReceiver, which runs on a private HandlerThread.
 * initLibrary starts a main-thread loop that asks for DataWedge status every 1555 ms until a reply
 * stops it. An enabled service leads to scanner enumeration, a disabled one is first enabled, and
 * the enumeration reply runs the caller's one-shot callback. setProfile must come next: it checks
 * the profile's scanners against that list, restores the cached version and starts a walk over
 * DataWedge's profiles, one GET_CONFIG at a time, ending in a listener report. configureProfile
 * then creates or updates the profile and turns on scanner-status notifications, and release
 * unregisters the receiver, cancels polling and stops the thread.
 */
package fr.daltevio.libraries.scanner.zebra.datawedge

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Parcelable
import android.util.Log
import com.google.gson.Gson
import fr.daltevio.libraries.scanner.ScannerManager
import fr.daltevio.libraries.scanner.json.ScannerIntentReceiver
import fr.daltevio.libraries.scanner.json.SymbologiesConfig
import fr.daltevio.libraries.scanner.json.ZebraConfig
import fr.daltevio.libraries.scanner.json.ZebraConfigProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every command goes out through context.sendBroadcast. Outcomes are reported mainly through
 * listener.onDataWedgeResponse; scanner CONNECTED and DISCONNECTED notifications also call
 * onConnected and onDisconnected.
 */
class ZebraLib(private val context: Context, private val zebraConfig: ZebraConfig, private val listener: ZebraLibListener) {

    /**
     * Set by initLibrary and run at most once: the RETRIEVED_SCANNER_LIST step invokes it and then
     * clears it, so later enumeration replies do not repeat the caller's startup work.
     */
    private var onInitDoneDo: (() -> Unit)? = null
    /**
     * First plugin bundle of the existing profile, captured by verifyProfileAppList; the update
     * path of getBarcodeConfigBundle reads its PARAM_LIST to carry scanner settings over when
     * dwVersion.isUpdateAllSymbologies is set.
     */
    private var barcodeConfig: Bundle? = null
    /**
     * App list of the existing profile as returned in its GET_CONFIG reply, stored alongside
     * barcodeConfig.
     */
    private var appList: Array<Bundle>? = null
    /**
     * Assigned only by a successful setProfile; any method that reads it earlier, including
     * receiver handlers that need profileName, throws UninitializedPropertyAccessException.
     */
    private lateinit var profile: ZebraConfigProfile
    /**
     * Gate for notification broadcasts: false until configureProfile and again after release, so
     * scanner status arriving outside that window is only logged.
     */
    private var allowNotification: Boolean = false
    /**
     * Reset by checkAllProfiles and set once the profile walk meets a profile whose name equals
     * profile.profileName; it selects the symbology handling in getBarcodeConfigBundle and the
     * final PROFILE_FOUND or SUCCESS code.
     */
    var profileAlreadyInDataWedge: Boolean = false
        private set
    /**
     * Counts finished cycles of the START polling loop; verifyDataWedgeStatus delays its next step
     * when more than one cycle has passed.
     */
    internal var startupCounter: Int = 0
    /**
     * Filled from enumeration replies with one entry per identifier; hasValidScanners accepts a
     * profile only if each of its scanner identifiers is here.
     */
    internal val scannerList: MutableList<ScannerManager.ScannerIdentifier> = mutableListOf()
    private val zebraReceiver = ZebraReceiver()
    /**
     * DataWedge replies and the delayed SET_CONFIG both run on this thread through handler, away
     * from the main thread where the polling loop runs.
     */
    private val handlerThread = HandlerThread("ZebraLib")
    /**
     * Has its own Job so cancelling this scope stops only the polling loop; coroutines launched in
     * it after cancel do not run.
     */
    private val startupCoroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Replaced by each fresh version reply and by the cached copy restored in setProfile; the
     * private setter keeps writes inside this class.
     */
    var dwVersion: DataWedgeVersion = DataWedgeVersion()
        private set
    /**
     * Maps each DataWedge profile name to whether its GET_CONFIG reply has been handled;
     * verifyProfileAppList uses it to choose the next profile and to detect the end of the walk.
     */
    private var checkedProfiles: HashMap<String, Boolean> = hashMapOf()
    private var handler: Handler? = null

    /**
     * The thread must be started before its looper is read, because HandlerThread.getLooper
     * returns null for a thread that has not been started.
     */
    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    companion object {
        private const val TAG = "ZebraLib"

        /**
         * DataWedge settings in these bundles are passed as the strings "true" and "false", not as
         * booleans.
         */
        const val FALSE = "false"
        const val TRUE = "true"

        const val SUCCESS                    = "SUCCESS"
        const val FAILURE                    = "FAILURE"
        private const val DEFAULT_STRING_VALUE        = ""
        /**
         * A missing SCANNER_INDEX reads as this value and is then rejected as negative in
         * initializeAvailableScannersList.
         */
        private const val DEFAULT_INT_VALUE           = -1

        // DataWedge version
        const val EXTRA_COMMAND_IDENTIFIER   = "COMMAND_IDENTIFIER"
        /**
         * initZebraIntent sets this to "true" on each command so DataWedge answers with a result
         * broadcast.
         */
        const val EXTRA_SEND_RESULT          = "SEND_RESULT"
        const val EXTRA_RESULT_CODE          = "RESULT_CODE"
        const val EXTRA_GET_DATAWEDGE_VERSION    = "com.symbol.datawedge.api.GET_VERSION_INFO"
        const val EXTRA_RESULT_DATAWEDGE_VERSION = "com.symbol.datawedge.api.RESULT_GET_VERSION_INFO"
        const val EXTRA_GET_DATAWEDGE_STATUS     = "com.symbol.datawedge.api.GET_DATAWEDGE_STATUS"
        const val EXTRA_RESULT_DATAWEDGE_STATUS  = "com.symbol.datawedge.api.RESULT_GET_DATAWEDGE_STATUS"
        const val EXTRA_ENABLE_DATAWEDGE         = "com.symbol.datawedge.api.ENABLE_DATAWEDGE"

        // Scanner Enumeration (Zebra Hardware)
        const val EXTRA_ENUMERATE_SCANNERS   = "com.symbol.datawedge.api.ENUMERATE_SCANNERS"
        const val RESULT_EXTRA_ENUMERATE_SCANNERS = "com.symbol.datawedge.api.RESULT_ENUMERATE_SCANNERS"
        const val EXTRA_INTENT_OUTPUT_ENABLED = "intent_output_enabled"
        const val EXTRA_SCANNER_SELECTION     = "scanner_selection"
        const val EXTRA_SCANNER_SELECTION_BY_IDENTIFIER = "scanner_selection_by_identifier"
        const val EXTRA_SCANNER_IDENTIFIER    = "SCANNER_IDENTIFIER"

        // DataWedge intent action
        const val ZEBRA_DATAWEDGE_API_ACTION       = "com.symbol.datawedge.api.ACTION"
        const val ZEBRA_DATAWEDGE_RESULT_ACTION    = "com.symbol.datawedge.api.RESULT_ACTION"
        const val ZEBRA_DATAWEDGE_NOTIFICATION_ACTION = "com.symbol.datawedge.api.NOTIFICATION_ACTION"

        // Zebra Plugin
        const val EXTRA_SCANNER_INPUT_PLUGIN  = "com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN"

        // Zebra Profiles
        const val EXTRA_DELETE_PROFILE        = "com.symbol.datawedge.api.DELETE_PROFILE"
        const val EXTRA_CREATE_PROFILE        = "com.symbol.datawedge.api.CREATE_PROFILE"
        const val EXTRA_SET_CONFIG            = "com.symbol.datawedge.api.SET_CONFIG"
        const val EXTRA_GET_CONFIG            = "com.symbol.datawedge.api.GET_CONFIG"
        const val RESULT_GET_CONFIG           = "com.symbol.datawedge.api.RESULT_GET_CONFIG"
        const val EXTRA_RESET_CONFIG          = "RESET_CONFIG"
        const val EXTRA_CONFIG_MODE           = "CONFIG_MODE"
        const val EXTRA_PARAM_LIST            = "PARAM_LIST"
        const val EXTRA_PROFILE_NAME          = "PROFILE_NAME"
        const val EXTRA_PROFILE_ENABLED       = "PROFILE_ENABLED"
        const val EXTRA_CONFIG_MODE_UPDATE    = "UPDATE"
        const val EXTRA_CONFIG_MODE_CREATE_IF_NOT_EXIST = "CREATE_IF_NOT_EXIST"
        const val EXTRA_CONFIG_MODE_OVERWRITE = "OVERWRITE"
        const val EXTRA_SWITCH_TO_PROFILE     = "com.symbol.datawedge.api.SWITCH_TO_PROFILE"
        const val EXTRA_GET_PROFILE_LIST      = "com.symbol.datawedge.api.GET_PROFILES_LIST"
        const val RESULT_GET_PROFILE_LIST     = "com.symbol.datawedge.api.RESULT_GET_PROFILES_LIST"
        const val EXTRA_PLUGIN_CONFIG         = "PLUGIN_CONFIG"
        const val EXTRA_APPLICATION_NAME      = "com.symbol.datawedge.api.APPLICATION_NAME"
        const val EXTRA_APP_LIST              = "APP_LIST"
        const val EXTRA_PACKAGE_NAME          = "PACKAGE_NAME"
        const val EXTRA_SCANNER_INPUT_ENABLED = "SCANNER_INPUT_ENABLED"
        const val EXTRA_ACTIVITY_LIST         = "ACTIVITY_LIST"
        const val EXTRA_PLUGIN_NAME           = "PLUGIN_NAME"
        const val EXTRA_PICKLIST              = "picklist"
        const val EXTRA_INTENT_CATEGORY       = "intent_category"
        const val EXTRA_INTENT_DELIVERY       = "intent_delivery"
        const val EXTRA_KEYSTROKE_OUTPUT_ENABLED = "keystroke_output_enabled"
        const val EXTRA_CONNECTION_IDLE_TIME  = "connection_idle_time"
        const val EXTRA_INTENT_ACTION         = "intent_action"

        /**
         * Reported at the end of the profile walk when the named profile already exists in
         * DataWedge; otherwise SUCCESS is reported.
         */
        const val RESULT_CODE_PROFILE_FOUND     = "PROFILE_FOUND"
        const val RESULT_CODE_PROFILE_NOT_FOUND = "PROFILE_NOT_FOUND"

        const val EXTRA_NOTIFICATION_TYPE         = "com.symbol.datawedge.api.NOTIFICATION_TYPE"
        const val EXTRA_NOTIFICATION_TYPE_SHORT   = "NOTIFICATION_TYPE"
        const val RESULT_NOTIFICATION             = "com.symbol.datawedge.api.NOTIFICATION"
        const val NOTIFICATION_TYPE_SCANNER_STATUS      = "SCANNER_STATUS"
        const val NOTIFICATION_TYPE_PROFILE_SWITCH      = "PROFILE_SWITCH"
        const val NOTIFICATION_TYPE_CONFIGURATION_UPDATE = "CONFIGURATION_UPDATE"
        const val NOTIFICATION_TYPE_WORKFLOW_STATUS     = "WORKFLOW_STATUS"
        const val EXTRA_REGISTER_FOR_NOTIFICATION   = "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION"
        const val EXTRA_UNREGISTER_FOR_NOTIFICATION = "com.symbol.datawedge.api.UNREGISTER_FOR_NOTIFICATION"
        /**
         * Of these statuses, onReceive maps only CONNECTED and DISCONNECTED to listener callbacks.
         */
        const val SCANNER_STATUS_IDLE         = "IDLE"
        const val SCANNER_STATUS_WAITING      = "WAITING"
        const val SCANNER_STATUS_SCANNING     = "SCANNING"
        const val SCANNER_STATUS_CONNECTED    = "CONNECTED"
        const val SCANNER_STATUS_DISCONNECTED = "DISCONNECTED"
        const val SCANNER_STATUS_DISABLED     = "DISABLED"

        const val PLUGIN_ENABLE           = "ENABLE_PLUGIN"
        const val PLUGIN_DISABLE          = "DISABLE_PLUGIN"
        const val PLUGIN_NAME_BARCODE    = "BARCODE"
        const val PLUGIN_NAME_INTENT     = "INTENT"
        const val PLUGIN_NAME_KEYSTROKE  = "KEYSTROKE"
        const val EXTRA_STATUS            = "STATUS"

        fun logExtras(extras: Bundle, log: String = "") {
        }
    }

    @Suppress("SameParameterValue")
    internal fun setProfile(profile: ZebraConfigProfile) : Boolean {
        return if (hasValidScanners(profile)) {
            this.profile = profile
            if (!profile.overwriteExistingProfile) disableProfile(profile.profileName!!)
            // Same preferences file and "dwVersion" key that checkDataWedgeVersion writes its Gson
            // JSON to.
            val prefs: SharedPreferences =
                context.getSharedPreferences(
                    context.packageName + "_preferences",
                    MODE_PRIVATE
                )
            val json: String? = prefs.getString(
                "dwVersion",
                null
            )
            if (json != null) {
                try {
                    val gson = Gson()
                    dwVersion = gson.fromJson(json, DataWedgeVersion::class.java)
                } catch (e: Exception) {
                    // A cache that fails to parse keeps the previous dwVersion but clears its
                    // fingerprint, the value getDataWedgeVersion compares with Build.FINGERPRINT
                    // before reusing the cache.
                    dwVersion.fingerprint = ""
                }
            }
            checkAllProfiles()
            true
        } else {
            false
        }
    }

    /**
     * The profile-list reply is handled by parseProfileList; the flag and the map are reset first
     * so results from an earlier walk do not leak into this one.
     */
    private fun checkAllProfiles() {
        Log.v(TAG, "scanners: checkAllProfiles()")
        profileAlreadyInDataWedge = false
        val intent = initZebraIntent(
            EXTRA_GET_PROFILE_LIST,
            DEFAULT_STRING_VALUE,
            "getProfileList"
        )
        // Replaced before the broadcast, since the reply is handled on the handler thread and
        // could otherwise fill the map before it is swapped out.
        checkedProfiles = hashMapOf()
        context.sendBroadcast(intent)
    }

    /**
     * Sends SET_CONFIG in UPDATE mode with PROFILE_ENABLED "false" for the named profile; the
     * command identifier goes into both the config bundle and the intent.
     */
    private fun disableProfile(profileName: String) {
        val extras = Bundle()
        extras.putString(EXTRA_PROFILE_NAME, profileName)
        extras.putString(EXTRA_PROFILE_ENABLED, FALSE)
        extras.putString(EXTRA_COMMAND_IDENTIFIER, "disableProfile_id")
        extras.putString(EXTRA_CONFIG_MODE, EXTRA_CONFIG_MODE_UPDATE)
        val sI = initZebraIntent(
            EXTRA_SET_CONFIG,
            extras,
            "disableProfile_id"
        )
        context.sendBroadcast(sI)
    }

    /**
     * Builds one bundle per entry of profile.useWithPackages, pairing the package name with its
     * activity array; a null map gives an empty array. For example one entry "com.example.app"
     * with arrayOf("MainActivity") yields one bundle with PACKAGE_NAME and ACTIVITY_LIST set.
     */
    private fun getApplicationList(): Array<Bundle> {
        val appList: MutableList<Bundle> = mutableListOf()

        val profile: ZebraConfigProfile = this.profile
        val useWithPackages: Map<String, Array<String>>? = profile.useWithPackages

        useWithPackages?.let {
            for ((appName, activities) in useWithPackages) {
                val extras = Bundle()
                extras.putString(EXTRA_PACKAGE_NAME, appName)
                extras.putStringArray(EXTRA_ACTIVITY_LIST, activities)
                appList.add(extras)
            }
        }
        return appList.toTypedArray()
    }

    /**
     * Builds the BARCODE plugin bundle with one parameter bundle per identifier in
     * profile.scannerIdentifiers. With createProfile true the values come from the profile itself;
     * with it false they are copied from the existing profile's barcodeConfig, and only when
     * dwVersion.isUpdateAllSymbologies is set. The result carries either the whole list or one
     * chosen bundle, depending on multi-scanner support.
     */
    private fun getBarcodeConfigBundle(allScanners : Boolean, createProfile : Boolean) : Bundle {
        val paramList: MutableList<Bundle> = mutableListOf()
        val profile = this.profile

        profile.scannerIdentifiers?.let {scannerIdentifiers ->
            for (s_identifier in scannerIdentifiers) {
                val barcodeConfigBundle = Bundle()
                if (createProfile) {
                    // Only picklist modes 0, 1 and 2 pass through; any other value, such as 5, is
                    // sent as "0".
                    if (profile.pickList == 0 || profile.pickList == 1 || profile.pickList == 2) barcodeConfigBundle.putString(
                        EXTRA_PICKLIST,
                        profile.pickList.toString()
                    )
                    else barcodeConfigBundle.putString(EXTRA_PICKLIST, "0")
                    // Idle time must lie in 0..1800: 600 is sent as "600", while 1801 or -1 become
                    // "0".
                    barcodeConfigBundle.putString(
                        EXTRA_CONNECTION_IDLE_TIME,
                        if (profile.connectionIdleTime < 1801 && profile.connectionIdleTime >= 0)
                            (profile.connectionIdleTime).toString()
                        else "0"
                    )
                    profile.symbologies?.let {
                        if (it.on) {
                            // Falls back to SymbologiesConfig.defaultSymbologies when the profile
                            // switches symbologies on but lists none.
                            val configurator = DataWedgeSymbologyConfigurator(it.symbologies ?: SymbologiesConfig.defaultSymbologies, barcodeConfigBundle)
                            if (profile.overwriteExistingProfile || !profileAlreadyInDataWedge) configurator.setSymbologies(s_identifier) else configurator.setSymbologies(DEFAULT_STRING_VALUE) // a profile that is kept and already in DataWedge keeps its symbologies
                        }
                    }
                }
                else {
                    // logVersions sets this for DataWedge major versions below 9.
                    if (dwVersion.isUpdateAllSymbologies) {
                        val paramsConfig = this.barcodeConfig?.get(EXTRA_PARAM_LIST)
                        // A list holds one bundle per scanner, and the last bundle whose
                        // scanner_selection_by_identifier equals this identifier wins; a single
                        // bundle is used for every identifier; anything else yields no copied
                        // values.
                        val keyValuePair: Bundle? = when (paramsConfig) {
                            is List<*> -> {
                                var res: Bundle? = null
                                for (item in paramsConfig) {
                                    val bundle: Bundle = item as Bundle
                                    if (bundle.getString(EXTRA_SCANNER_SELECTION_BY_IDENTIFIER,DEFAULT_STRING_VALUE) == s_identifier) res = bundle
                                }
                                res
                            }
                            is Bundle           -> paramsConfig
                            else                -> null
                        }

                        // The selection keys and SCANNER_STATUS are dropped before copying,
                        // because the identifier is set again just below; they are removed from
                        // the stored barcodeConfig bundle itself.
                        keyValuePair?.let {
                            it.remove(EXTRA_SCANNER_SELECTION)
                            it.remove("SCANNER_STATUS")
                            it.remove(EXTRA_SCANNER_SELECTION_BY_IDENTIFIER)
                            // Values are read with getString, so this path only carries String
                            // values over.
                            for (key in it.keySet()) barcodeConfigBundle.putString(key, it.getString(key))
                        }
                    }
                }
                barcodeConfigBundle.putString(EXTRA_SCANNER_SELECTION_BY_IDENTIFIER,s_identifier)
                // Moves a scanner whose identifier does not start with INTERNAL_ to the front.
                // Trace: [INTERNAL_A, B] goes [INTERNAL_A], then [INTERNAL_A, INTERNAL_A], then
                // [B, INTERNAL_A]; [B, INTERNAL_A] stays as is; [B, C] ends as [C, B].
                if (paramList.isEmpty() || s_identifier.startsWith("INTERNAL_")) paramList.add(barcodeConfigBundle) else {
                    paramList.add(paramList[0])
                    paramList[0] = barcodeConfigBundle
                }
            }
        }

        val pluginConfig = Bundle()
        pluginConfig.putString(EXTRA_PLUGIN_NAME, PLUGIN_NAME_BARCODE)
        pluginConfig.putString(EXTRA_SCANNER_INPUT_ENABLED, TRUE)
        if (dwVersion.version1 < 11) pluginConfig.putString(EXTRA_RESET_CONFIG, TRUE)
        // From DataWedge 8.2 on, as decided in logVersions, all scanner bundles go as a list;
        // older versions take a single PARAM_LIST bundle.
        if (dwVersion.isMultiScannerSupport) pluginConfig.putParcelableArrayList(EXTRA_PARAM_LIST,
            paramList as java.util.ArrayList<out Parcelable>?
        ) else { // no multi scanner support
            if (paramList.size > 1) Log.w(TAG, "scanners:warnings: Too many scanners. In order to use two scanners simultaneously you need to update DataWedge to version 8.2+")
            // Picks one bundle: none gives an empty Bundle, one is used as is, and with more the
            // first is used when it is INTERNAL_ and the second otherwise. After the ordering
            // above, [B, INTERNAL_A] sends INTERNAL_A and [C, B] sends B.
            val b = if (paramList.isEmpty()) Bundle() else if (paramList.size == 1) paramList[0] else {
                val ff = paramList[0].getString(EXTRA_SCANNER_SELECTION_BY_IDENTIFIER,DEFAULT_STRING_VALUE)!!
                if (ff.startsWith("INTERNAL_")) paramList[0] else paramList[1]
            }
            pluginConfig.putBundle(EXTRA_PARAM_LIST, b)
        }

        return pluginConfig
    }

    /**
     * Sent by the START polling loop on each cycle; the reply reaches verifyDataWedgeStatus.
     */
    internal fun getDataWedgeStatus() {
        Log.v(TAG, "scanners: getDataWedgeStatus()")
        val sI = initZebraIntent(
            EXTRA_GET_DATAWEDGE_STATUS,
            DEFAULT_STRING_VALUE,
            "getDataWedgeStatus"
        )
        context.sendBroadcast(sI)
    }

    /**
     * Builds the INTENT output plugin from the receiver settings, storing delivery as the integer
     * that ScannerIntentReceiver.convertDelivery returns; configureProfile passes active true, so
     * intent output is switched on.
     */
    private fun getIntentConfigBundle(intentReceiver : ScannerIntentReceiver, active : Boolean) : Bundle {
        val paramList = Bundle()
        if (active) paramList.putString(EXTRA_INTENT_OUTPUT_ENABLED, TRUE) else paramList.putString(EXTRA_INTENT_OUTPUT_ENABLED, FALSE)
        paramList.putString(EXTRA_INTENT_ACTION, intentReceiver.action)
        paramList.putString(EXTRA_INTENT_CATEGORY, intentReceiver.category)
        paramList.putInt(EXTRA_INTENT_DELIVERY, ScannerIntentReceiver.convertDelivery(intentReceiver.deliveryMechanism))
        val bundleConfig = Bundle()
        bundleConfig.putString(EXTRA_PLUGIN_NAME, PLUGIN_NAME_INTENT)
        bundleConfig.putBundle(EXTRA_PARAM_LIST, paramList)
        return bundleConfig
    }

    /**
     * Keystroke output is switched off in profiles created by configureProfile, leaving the intent
     * plugin as the enabled output.
     */
    private fun getKeystrokeConfigBundle() : Bundle {
        val paramList = Bundle()
        paramList.putString(EXTRA_KEYSTROKE_OUTPUT_ENABLED, FALSE)
        val bundleConfig = Bundle()
        bundleConfig.putString(EXTRA_PLUGIN_NAME, PLUGIN_NAME_KEYSTROKE)
        bundleConfig.putBundle(EXTRA_PARAM_LIST, paramList)
        return bundleConfig
    }

    /**
     * A null or empty identifier list passes; otherwise each identifier must equal the identifier
     * of some enumerated scanner. With scannerList empty, a profile naming any scanner is refused.
     */
    private fun hasValidScanners(profile: ZebraConfigProfile) : Boolean {
        profile.scannerIdentifiers?.forEach {
            var isValid = false
            for (scanner in scannerList) {
                if (scanner.identifier == it) isValid = true
            }
            if (!isValid) return false
        }
        return true
    }

    /**
     * Startup state machine driven by the receiver: START begins polling, DW_ENABLED enumerates
     * scanners, DW_DISABLED enables DataWedge, whose success reply leads to DW_ENABLED after 1111
     * ms in returnData, and RETRIEVED_SCANNER_LIST runs the one-shot callback.
     */
    internal fun initLibraryCollectData(step: InitCommands) {
        when(step) {
            InitCommands.START                 -> {
                startupCoroutineScope.launch {
                    coroutineScope { // This only exists for waiting for all its children to finish
                        // The loop does not end by itself; it stops when startupCoroutineScope is
                        // cancelled by verifyDataWedgeStatus, by a successful enable reply in
                        // returnData, or by release. The first request goes out at once, so a
                        // reply within 1555 ms sees startupCounter at 0.
                        while (true) {
                            getDataWedgeStatus()
                            delay(1555)
                            startupCounter += 1
                        }
                    }
                }
            }
            // The enumeration reply is handled by initializeAvailableScannersList.
            InitCommands.DW_ENABLED            -> {
                val sI = initZebraIntent(
                    EXTRA_ENUMERATE_SCANNERS,
                    DEFAULT_STRING_VALUE,
                    "enumerate"
                )
                context.sendBroadcast(sI)
            }
            InitCommands.DW_DISABLED           -> { toggleDataWedgeStatus(true) }
            // let runs the callback and clears it in one step, so a second RETRIEVED_SCANNER_LIST
            // does nothing.
            InitCommands.RETRIEVED_SCANNER_LIST -> { onInitDoneDo?.let{it(); onInitDoneDo = null}  }
        }
    }

    /**
     * Each command is a broadcast limited to the com.symbol.datawedge package that asks for a
     * result and carries identifier for matching the reply. value is put under extra by its
     * runtime type; an array is added only if it is a String array, and null or other types add no
     * extra at all.
     */
    private fun initZebraIntent(extra: String, value: Any?, identifier: String=DEFAULT_STRING_VALUE) : Intent {
        val sI = Intent(ZEBRA_DATAWEDGE_API_ACTION)
        sI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        sI.setPackage("com.symbol.datawedge")
        sI.putExtra(EXTRA_SEND_RESULT, TRUE)
        sI.putExtra(EXTRA_COMMAND_IDENTIFIER, identifier)
        when (value) {
            is Array<*>  -> {
                if (value.isArrayOf<String>()) sI.putExtra(extra, value as Array<String>)
            }
            is Bundle    -> sI.putExtra(extra, value)
            is String    -> sI.putExtra(extra, value)
            is Int       -> sI.putExtra(extra, value)
            is Long      -> sI.putExtra(extra, value)
            is Boolean   -> sI.putExtra(extra, value)
        }
        return sI
    }

    /**
     * Splits vDataWedge on the literal "." and reads the first two parts as numbers. "8.2.48"
     * gives 8 and 2, so isUpdateAllSymbologies and isMultiScannerSupport are both true; "11.0"
     * gives 11 and 0, so only multi-scanner support is set. For "7", version1 becomes 7 before
     * reading the second part fails, the error is logged, and the flags keep their previous
     * values.
     */
    private fun logVersions() {
        val vers = dwVersion.vDataWedge.split(".").toTypedArray()
        try {
            dwVersion.version1 = vers[0].toInt()
            dwVersion.version2 = vers[1].toInt()
            dwVersion.isUpdateAllSymbologies = if (dwVersion.version1 < 9) true else false
            // Only ever set to true here, so its value depends on dwVersion being a fresh object
            // or a restored copy.
            if (dwVersion.version1 > 8 || (dwVersion.version1 == 8 && dwVersion.version2 >= 2)) dwVersion.isMultiScannerSupport = true
        } catch (_: NumberFormatException) {
            Log.e(TAG, "scanners: INVALID DataWedge version: ${dwVersion.vDataWedge}")
        } catch (_: IndexOutOfBoundsException) {
            Log.e(TAG, "scanners: INVALID DataWedge version: ${dwVersion.vDataWedge}")
        }
        Log.i(TAG, "scanners: version DataWedge: ${dwVersion.vDataWedge}")
        Log.i(TAG, "scanners: version Barcode  : ${dwVersion.vBarcode}")
        Log.i(TAG, "scanners: version Decoder  : ${dwVersion.vDecoder}")
        if (dwVersion.vSimulScan.isNotEmpty()) Log.i(TAG, "scanners: version SimulScan: ${dwVersion.vSimulScan}")
        for (firmware in dwVersion.firmwares) Log.i(TAG, "scanners: version Firmware : $firmware")
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerZebraReceiver() {
        val filter = IntentFilter(RESULT_GET_PROFILE_LIST)
        filter.addAction(ZEBRA_DATAWEDGE_RESULT_ACTION)
        filter.addAction(ZEBRA_DATAWEDGE_NOTIFICATION_ACTION)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        context.registerReceiver(zebraReceiver, filter, null, handler)
    }

    /**
     * Sends SET_CONFIG in UPDATE mode with RESET_CONFIG "true" and an empty APP_LIST; it is used
     * for the own kept profile and for another profile that lists one of this profile's packages.
     */
    private fun removeAppsList(profileName: String) {
        Log.w(TAG, "scanners: removeAppsList(): $profileName")
        val profileConfig = Bundle()
        profileConfig.putString(EXTRA_PROFILE_NAME, profileName)
        profileConfig.putString(EXTRA_CONFIG_MODE, EXTRA_CONFIG_MODE_UPDATE)
        profileConfig.putString(EXTRA_RESET_CONFIG, TRUE)
        val appList = arrayOf<Parcelable>()
        profileConfig.putParcelableArray(EXTRA_APP_LIST, appList)
        val sI = initZebraIntent(
            EXTRA_SET_CONFIG,
            profileConfig,
            "setConfigAppList"
        )
        context.sendBroadcast(sI)
    }

    /**
     * Only called with true, from the DW_DISABLED step; the reply with identifier
     * "enableDataWedge" is picked up in returnData.
     */
    private fun toggleDataWedgeStatus(state: Boolean) {
        val sI = initZebraIntent(
            EXTRA_ENABLE_DATAWEDGE,
            state,
            "enableDataWedge"
        )
        context.sendBroadcast(sI)
    }

    /**
     * comeFromCheckAll true with overwriteExistingProfile deletes the profile and creates it
     * again, true without it updates in place, and false creates. Creation sends barcode, intent
     * and keystroke plugins with CREATE_IF_NOT_EXIST, while the update sends only the barcode
     * plugin, as a single bundle, in UPDATE mode.
     */
    internal fun configureProfile(comeFromCheckAll: Boolean) {
        Log.i(TAG, "scanners: configureProfile(): $comeFromCheckAll")

        val createProfile = if (comeFromCheckAll) {
            if (profile.overwriteExistingProfile) {
                deleteProfile(profile.profileName!!)
                true
            } else {
                false
            }
        } else {
            true
        }

        val profileConfig = Bundle()
        profileConfig.putString(EXTRA_PROFILE_NAME, profile.profileName)
        profileConfig.putString(EXTRA_PROFILE_ENABLED, TRUE)

        if (createProfile) {
            val pluginConfig :MutableList<Bundle> = mutableListOf()

            pluginConfig.add(getBarcodeConfigBundle(true, true))

            @Suppress("RedundantSamConstructor")
            pluginConfig.add(getIntentConfigBundle(zebraConfig.intentReceiver ?: ScannerIntentReceiver(), true))
            pluginConfig.add(getKeystrokeConfigBundle())
            profileConfig.putParcelableArrayList(EXTRA_PLUGIN_CONFIG, pluginConfig as ArrayList<out Parcelable>?)
            profileConfig.putParcelableArray(EXTRA_APP_LIST, getApplicationList() as Array<out Parcelable>?)
            profileConfig.putString(EXTRA_CONFIG_MODE, EXTRA_CONFIG_MODE_CREATE_IF_NOT_EXIST)
        } else {
            val pluginConfig = getBarcodeConfigBundle(true, false)
            profileConfig.putBundle(EXTRA_PLUGIN_CONFIG, pluginConfig)
            profileConfig.putString(EXTRA_CONFIG_MODE, EXTRA_CONFIG_MODE_UPDATE)
            profileConfig.putParcelableArray(EXTRA_APP_LIST, getApplicationList() as Array<out Parcelable>?)
        }
        // Opened before registration so the first scanner-status notifications reach the listener
        // instead of being logged and dropped.
        allowNotification = true
        if (Thread.currentThread().isAlive) {
            // SET_CONFIG is posted 99 ms later on the handler thread, after the delete broadcast
            // above has already gone out; the notification registration below is sent before it.
            handler?.postDelayed(
                Runnable {
                    sendSetConfig(profileConfig)
                }, 99
            )
        }
        registerForScannerNotifications(true)
    }

    /**
     * The reply carries identifier "setConfigLast" and is passed on to the listener by returnData.
     */
    internal fun sendSetConfig(profileConfig: Bundle) {
        val sI = initZebraIntent(
            EXTRA_SET_CONFIG,
            profileConfig,
            "setConfigLast"
        )
        context.sendBroadcast(sI)
    }

    /**
     * The profile name is sent inside a String array, which initZebraIntent only adds when the
     * array really is Array<String>.
     */
    internal fun deleteProfile(profileName: String) {
        val sI = initZebraIntent(
            EXTRA_DELETE_PROFILE,
            arrayOf(profileName),
            "deleteProfile"
        )
        context.sendBroadcast(sI)
    }

    /**
     * When the stored fingerprint equals the current Build.FINGERPRINT, the cached version is
     * parsed again and reported at once; otherwise DataWedge is asked and checkDataWedgeVersion
     * reports later. Both paths read profileName, so profile must already be set.
     */
    internal fun getDataWedgeVersion() {
        Log.v(TAG, "scanners: getDataWedgeVersion()")
        if (dwVersion.fingerprint == Build.FINGERPRINT) {
            logVersions()

            listener.onDataWedgeResponse(
                status = SUCCESS,
                result = dwVersion.vDataWedge,
                identifier = "getDataWedgeVersion",
                profileName = this.profile.profileName!!,
                command = EXTRA_GET_DATAWEDGE_VERSION
            )
        } else {
            val sI = initZebraIntent(
                EXTRA_GET_DATAWEDGE_VERSION,
                DEFAULT_STRING_VALUE,
                "getDataWedgeVersion"
            )
            context.sendBroadcast(sI)
        }
    }

    /**
     * The receiver is registered before polling starts so the first status reply has a handler;
     * startupCounter restarts at 0 for the delay rule in verifyDataWedgeStatus.
     */
    internal  fun initLibrary(
        onDoneDo: () -> Unit
    ) {
        startupCounter = 0
        onInitDoneDo = onDoneDo
        registerZebraReceiver()
        initLibraryCollectData(InitCommands.START)
    }

    /**
     * Unlike initZebraIntent, this intent has no target package and no result request. The filter
     * limits notifications to this app and to SCANNER_STATUS; mode false sends the unregister
     * extra with the same filter.
     */
    internal fun registerForScannerNotifications(mode: Boolean) {
        val appFilter = Bundle()
        appFilter.putString(
            EXTRA_APPLICATION_NAME,
            context.packageName
        )
        appFilter.putString(
            EXTRA_NOTIFICATION_TYPE,
            NOTIFICATION_TYPE_SCANNER_STATUS
        )

        val configure = Intent(ZEBRA_DATAWEDGE_API_ACTION)
        configure.putExtra(EXTRA_APPLICATION_NAME, context.packageName)
        configure.putExtra(if (mode) EXTRA_REGISTER_FOR_NOTIFICATION else EXTRA_UNREGISTER_FOR_NOTIFICATION, appFilter)
        context.sendBroadcast(configure)
    }

    /**
     * Unregistering a receiver that is not registered throws, so errors are ignored here. After
     * quit, work still queued on handler, such as a pending SET_CONFIG from configureProfile, does
     * not run, and the HandlerThread cannot be started again.
     */
    internal fun release() {
        try {
            context.unregisterReceiver(zebraReceiver)
        } catch (_: Exception) {
        }
        allowNotification = false
        startupCoroutineScope.cancel()
        handlerThread.quit()
    }

    /**
     * Steps of the startup sequence handled by initLibraryCollectData.
     */
    enum class InitCommands {START, RETRIEVED_SCANNER_LIST, DW_ENABLED, DW_DISABLED}

    /**
     * Most results arrive through onDataWedgeResponse, whose status, result, identifier,
     * profileName and command fields are filled differently at each call site in this class.
     */
    interface ZebraLibListener {
        fun onConnected()
        fun onDisconnected()
        fun onDataWedgeResponse(status: String, result: String, identifier: String, profileName: String, command: String)
        fun onError(
            code: Int,
            message: String,
        )
    }

    /**
     * Inner class, so each handler reads and writes the library's state directly; onReceive, and
     * so every handler it calls, runs on handlerThread.
     */
    inner class ZebraReceiver : BroadcastReceiver() {

        /**
         * A reply without the version bundle is ignored. Otherwise dwVersion is replaced with a
         * fresh object so flags from an older copy cannot survive, stamped with the current
         * Build.FINGERPRINT, parsed, saved as JSON for setProfile and getDataWedgeVersion to
         * reuse, and reported. profileName is read first, so profile must already be set.
         */
        private fun checkDataWedgeVersion(extras: Bundle) {
            val identifier: String = extras.getString(EXTRA_COMMAND_IDENTIFIER, "getDataWedgeVersion")
            val profileName = this@ZebraLib.profile.profileName!!
            val versionInfo : Bundle = extras.getBundle(EXTRA_RESULT_DATAWEDGE_VERSION) ?: return
            val vDataWedge  : String = versionInfo.getString("DATAWEDGE") ?: DEFAULT_STRING_VALUE
            @Suppress("AssignedValueIsNeverRead")
            dwVersion = DataWedgeVersion()
            dwVersion.vDataWedge = vDataWedge
            dwVersion.vBarcode   = versionInfo.getString("BARCODE_SCANNING") ?: DEFAULT_STRING_VALUE
            dwVersion.vDecoder   = versionInfo.getString("DECODER_LIBRARY") ?: DEFAULT_STRING_VALUE
            dwVersion.fingerprint = Build.FINGERPRINT
            if (versionInfo.containsKey("SIMULSCAN")) dwVersion.vSimulScan = versionInfo.getString("SIMULSCAN") ?: DEFAULT_STRING_VALUE
            if (versionInfo.containsKey("SCANNER_FIRMWARE")) {
                val firmwares  = versionInfo.getStringArray("SCANNER_FIRMWARE")
                if (firmwares != null) dwVersion.firmwares = firmwares
            }
            logVersions()

            val prefs: SharedPreferences =
                context.getSharedPreferences(
                    context.packageName + "_preferences",
                    MODE_PRIVATE
                )
            val editor = prefs.edit()
            val gson = Gson()
            val json = gson.toJson(dwVersion)
            editor.putString("dwVersion", json)
            editor.apply()

            listener.onDataWedgeResponse(status = SUCCESS, result = vDataWedge, identifier = identifier, profileName = profileName, command = EXTRA_GET_DATAWEDGE_VERSION)
        }

        /**
         * Handles each result that carries a command identifier. A successful enable stops the
         * polling loop and, after 1111 ms on an IO coroutine, moves on to scanner enumeration; any
         * other reply goes to the listener with RESULT_INFO's profile name and result code, or
         * empty strings when they are absent.
         */
        private fun returnData(extras: Bundle) {
            val commandResult = extras.getString("RESULT", DEFAULT_STRING_VALUE)
            val commandIdentifier =
                extras.getString(EXTRA_COMMAND_IDENTIFIER, DEFAULT_STRING_VALUE)
            val command: String = extras.getString("COMMAND", DEFAULT_STRING_VALUE)
            if (commandIdentifier == "enableDataWedge" && commandResult == SUCCESS) {
                startupCoroutineScope.cancel()
                CoroutineScope(Dispatchers.IO).launch {
                    delay(1111)
                    initLibraryCollectData(InitCommands.DW_ENABLED)
                }
            }
            else {
                val resultExtras: Bundle? = extras.getBundle("RESULT_INFO")
                val profileName: String = resultExtras?.getString(EXTRA_PROFILE_NAME) ?: DEFAULT_STRING_VALUE
                val identifier: String = resultExtras?.getString(EXTRA_RESULT_CODE) ?: DEFAULT_STRING_VALUE
                listener.onDataWedgeResponse(
                     status = commandResult, result = identifier, identifier = commandIdentifier,
                     profileName = profileName, command = command
                 )
            }
        }

        /**
         * Stops the polling loop, then moves to DW_ENABLED when the status is "ENABLED" and to
         * DW_DISABLED for anything else. With startupCounter at 2 or more the step waits 1111 ms
         * on an IO coroutine; with 0 or 1 it runs at once.
         */
        private fun verifyDataWedgeStatus(extras: Bundle) {
            startupCoroutineScope.cancel()
            fun whenContinueDo() {
                val whatToDo = if (extras.getString(
                        EXTRA_RESULT_DATAWEDGE_STATUS,
                        DEFAULT_STRING_VALUE
                    ) == "ENABLED"
                ) InitCommands.DW_ENABLED else InitCommands.DW_DISABLED
                initLibraryCollectData(whatToDo)
            }
            if (startupCounter > 1) {
                CoroutineScope(Dispatchers.IO).launch { delay(1111); whenContinueDo() }
            } else {
                whenContinueDo()
            }
        }

        /**
         * True when any package in a profile's app list is a key of profile.useWithPackages; a
         * null list or a null map gives false.
         */
        private fun findAppPackage(appList: Array<Bundle>?) : Boolean {
            if (appList != null && this@ZebraLib.profile.useWithPackages != null) {
                var packageName: String?
                for (bundle in appList) {
                    packageName = bundle.getString(EXTRA_PACKAGE_NAME)
                    for ( (app, _) in this@ZebraLib.profile.useWithPackages!!) {
                        if (app == packageName) { return true }
                    }
                }
            }
            return false
        }

        /**
         * Asks for one profile's config including its app list; for the library's own profile the
         * request also asks for the BARCODE plugin, adding an INTENT output plugin name when the
         * profile is kept rather than overwritten. The reply is handled by verifyProfileAppList.
         */
        private fun getProfileAppList(profileName: String) {
            val get = Bundle()
            get.putString(EXTRA_PROFILE_NAME, profileName)
            get.putString(EXTRA_APP_LIST, DEFAULT_STRING_VALUE)
            if (profileName == this@ZebraLib.profile.profileName!!) {
                val barcodeConfig = Bundle()
                barcodeConfig.putString(
                    EXTRA_PLUGIN_NAME,
                    PLUGIN_NAME_BARCODE
                )
                if (!this@ZebraLib.profile.overwriteExistingProfile) barcodeConfig.putString(
                    "OUTPUT_PLUGIN_NAME",
                    PLUGIN_NAME_INTENT
                )
                val configList = ArrayList<Bundle>()
                configList.add(barcodeConfig)
                val configPluginsConfig = Bundle()
                configPluginsConfig.putParcelableArrayList(
                    "PROCESS_PLUGIN_NAME",
                    configList as ArrayList<out Parcelable>?
                )
                get.putBundle(EXTRA_PLUGIN_CONFIG, configPluginsConfig)
            }
            val sI = initZebraIntent(
                EXTRA_GET_CONFIG,
                get,
                "checkAllProfileList"
            )
            context.sendBroadcast(sI)
        }

        /**
         * Entries that are not Bundles are dropped, as are scanners with a negative or missing
         * index or an empty name or identifier. An identifier already listed is skipped, so
         * repeated enumeration does not grow the list. The RETRIEVED_SCANNER_LIST step follows
         * even when no scanner was accepted.
         */
        private fun initializeAvailableScannersList(extras: Bundle) {
            val scanners = (extras.getSerializable(RESULT_EXTRA_ENUMERATE_SCANNERS) as? ArrayList<*>)
                ?.filterIsInstance<Bundle>() ?: return
            for (scanner: Bundle in scanners) {
                val scannerIndex = scanner.getInt("SCANNER_INDEX", DEFAULT_INT_VALUE)
                val scannerName = scanner.getString("SCANNER_NAME", DEFAULT_STRING_VALUE)
                val scannerIdentifier = scanner.getString("SCANNER_IDENTIFIER", DEFAULT_STRING_VALUE)
                if (scannerIndex < 0 || scannerIdentifier.isEmpty() || scannerName.isEmpty()) continue
                val isScannerDuplicated = scannerList.any { it.identifier == scannerIdentifier }
                if (!isScannerDuplicated) scannerList.add(ScannerManager.ScannerIdentifier(scannerIndex, scannerName, scannerIdentifier))
            }
            Log.i(TAG, "scanners: initializeAvailableScannersList(): ${scannerList.size}")
            initLibraryCollectData(InitCommands.RETRIEVED_SCANNER_LIST)
        }

        /**
         * An empty list ends the walk at once with SUCCESS. Otherwise each name is marked
         * unchecked and the first is requested; duplicate names collapse into one map entry.
         */
        private fun parseProfileList(stringArrayExtra: Array<String>) {
            if (stringArrayExtra.isEmpty()){
                listener.onDataWedgeResponse(status = DEFAULT_STRING_VALUE, result = SUCCESS, identifier = "getConfig", profileName = this@ZebraLib.profile.profileName!!, command = EXTRA_GET_CONFIG)
                return
            }
            val profiles: MutableList<String> = stringArrayExtra.toMutableList()
            for (profile in profiles) {
                checkedProfiles[profile] = false
            }
            getProfileAppList(profiles[0])
        }

        /**
         * Maps the notification onto onDataWedgeResponse: the notification type goes in result,
         * "notification" in identifier, and the scanner identifier in the command slot.
         */
        private fun returnNotification(extras: Bundle) {
            val status = extras.getString(EXTRA_STATUS, DEFAULT_STRING_VALUE)
            val profileName = extras.getString(EXTRA_PROFILE_NAME) ?: DEFAULT_STRING_VALUE
            val type = extras.getString(EXTRA_NOTIFICATION_TYPE_SHORT) ?: DEFAULT_STRING_VALUE
            val scannerIdentifier = extras.getString(EXTRA_SCANNER_IDENTIFIER, DEFAULT_STRING_VALUE)
            listener.onDataWedgeResponse(status = status, result = type, identifier = "notification", profileName = profileName, command = scannerIdentifier)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun verifyProfileAppList(appListResult: Bundle) {
            val currentProfileName: String = appListResult.getString(EXTRA_PROFILE_NAME)?:"n/a"
            for (entry in checkedProfiles.entries) {
                if (checkedProfiles[entry.key] == true) continue
                Log.i(TAG, "scanners: verifyProfileAppList(): ${entry.key}")

                if (entry.key == currentProfileName && entry.key == this@ZebraLib.profile.profileName && checkedProfiles[entry.key] != true) {
                    val profilePlugins =
                        appListResult.getParcelableArrayList<Bundle>(EXTRA_PLUGIN_CONFIG)
                    this@ZebraLib.appList =
                        appListResult.getParcelableArrayList<Bundle>(EXTRA_APP_LIST)?.toTypedArray()
                    checkedProfiles[entry.key] = true
                    this@ZebraLib.profileAlreadyInDataWedge = true
                    try {
                        // get(0) on an empty plugin list throws IndexOutOfBoundsException, which
                        // leaves barcodeConfig null.
                        this@ZebraLib.barcodeConfig = profilePlugins?.get(0)
                    } catch (e: Exception) {
                        this@ZebraLib.barcodeConfig = null
                        e.printStackTrace()
                    }
                    if (!this@ZebraLib.profile.overwriteExistingProfile) removeAppsList(currentProfileName)
                    break
                }
                if (entry.key == currentProfileName) {
                    val appListsResult = appListResult.getParcelableArrayList<Bundle>(EXTRA_APP_LIST)?.toTypedArray()
                    checkedProfiles[entry.key] = true
                    if (findAppPackage(appListsResult)) {
                        if (this@ZebraLib.profile.ignoreOffendingAppsList) {
                            listener.onDataWedgeResponse(status = FAILURE, result = currentProfileName, identifier = "getProfileList", profileName = this@ZebraLib.profile.profileName!!, command = EXTRA_GET_PROFILE_LIST)
                            return
                        } else {
                            removeAppsList(currentProfileName)
                        }
                    }
                    break
                }
            }

            // profiles are checked one at a time: request the next one that is not checked yet
            for (entry in checkedProfiles.entries) {
                // HashMap iteration order decides which profile comes next, so after the first
                // request profiles are not visited in DataWedge's list order.
                if (!entry.value) {
                    getProfileAppList(entry.key)
                    return // not all profiles are checked, check the next one
                }
            }
            // all profiles checked
            val resultCode = if (profileAlreadyInDataWedge) RESULT_CODE_PROFILE_FOUND else SUCCESS
            listener.onDataWedgeResponse(status = DEFAULT_STRING_VALUE, result = resultCode, identifier = "getConfig", profileName = this@ZebraLib.profile.profileName!!, command = EXTRA_GET_CONFIG)
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val extras = intent.extras ?: return

            when (intent.action) {
                ZEBRA_DATAWEDGE_RESULT_ACTION -> {
                    if (intent.getStringExtra(EXTRA_COMMAND_IDENTIFIER)==null) {
                        when {
                            intent.hasExtra(RESULT_GET_CONFIG) -> { extras.getBundle(RESULT_GET_CONFIG)?.let { verifyProfileAppList(it) } } // result
                            intent.hasExtra(RESULT_GET_PROFILE_LIST) -> { parseProfileList(extras.getStringArray(RESULT_GET_PROFILE_LIST) ?: emptyArray()) } // result
                            intent.hasExtra(EXTRA_RESULT_DATAWEDGE_STATUS) -> { verifyDataWedgeStatus(extras)} // result
                            intent.hasExtra(EXTRA_RESULT_DATAWEDGE_VERSION) -> { checkDataWedgeVersion(extras) } // result
                            intent.hasExtra(RESULT_EXTRA_ENUMERATE_SCANNERS) -> { initializeAvailableScannersList(extras) } // result
                        }
                    } else { returnData(extras) } // result
                }
                ZEBRA_DATAWEDGE_NOTIFICATION_ACTION -> {
                    val notification = extras.getBundle(RESULT_NOTIFICATION)
                    val status = notification?.getString(EXTRA_STATUS)
                    if (allowNotification) {
                        when (status) {
                            SCANNER_STATUS_CONNECTED -> { listener.onConnected() }
                            SCANNER_STATUS_WAITING -> {  }
                            SCANNER_STATUS_DISCONNECTED -> { listener.onDisconnected() }
                        }
                        notification?.let { returnNotification(it) }
                    } // notification
                    else {
                        Log.w(TAG, "scanners:warnings: notifications not allowed: $status")
                    }
                }
            }
        }
    }
    /**
     * Stored with Gson in preferences, so renaming its fields stops earlier caches from restoring
     * those values. version1 and version2 hold the parsed major and minor numbers, the two flags
     * are derived from them in logVersions, and fingerprint records the build the data came from.
     */
    class DataWedgeVersion {
        var version1 : Int = 0
        var version2 : Int = 0
        var vDataWedge: String = ""
        var vBarcode: String = ""
        var vDecoder: String = ""
        var vSimulScan: String = ""
        var firmwares: Array<String> = arrayOf()
        var isMultiScannerSupport: Boolean = false
        var isUpdateAllSymbologies: Boolean = false
        var fingerprint: String = ""
    }
}
