/*
 * Exposes host operations to a script running in a WebView through @JavascriptInterface methods:
 * logging, file reads and writes, listing profiles, processes and hosts, device properties,
 * network state, starting processes and profiles, and modal dialogs. Script-supplied paths pass
 * through the companion's resolvePath, which prefixes basePath and rejects any result whose
 * canonical form lies outside it; withExtension adds the file type on top. Failures are logged
 * through environment.logger and reported as false, "" or an empty JSON array instead of being
 * thrown back to the script. Dialog methods share currentDialog, which allows one dialog at a
 * time, and an exit requested while a dialog is open waits in exitPending or pendingExitMessage
 * until finishDialog replays it. advancedDialog blocks its caller by joining a KeepAliveThread
 * that is also handed to the button callbacks, then returns the filled-in result as JSON.
 */
package com.zalbevel.emulator

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.EditText
import app.dialogs.MessageDialog2
import app.dialogs.PreferencesStore
import app.dialogs.ZalbeVelUtil
import app.dialogs.TerminalUiRunnable
import com.google.gson.Gson
import com.obvitro.common.kotlin.common.CmnFiles
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.service.EmulatorService
import com.zalbevel.emulator.SplashJSLoader.TcmFolders
import config.ConfigurationManager
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused")
internal class SplashJSLoaderInterface(val activity: Activity, @JvmField val environment: TcmFolders) {
    /**
     * Filled only by Gson from the script's JSON in advancedDialog, so each property name is also
     * the JSON key the script must use. The private constructor keeps Kotlin code from building
     * one directly.
     */
    class AdvancedDialog @Suppress("unused")
    private constructor() {
        var title: String? = null
        var message: String? = null
        var buttonOKText: String? = null
        var buttonNeutralText: String? = null
        var buttonCancelText: String? = null
        var inputDialog = false
        /**
         * TextUtils.isEmpty treats null and "" the same, so an omitted key and an empty label both
         * leave the button out.
         */
        fun hasCancelButton(): Boolean = !TextUtils.isEmpty(buttonCancelText)
        fun hasNeutralButton(): Boolean = !TextUtils.isEmpty(buttonNeutralText)
    }

    /**
     * Serialized back to the script as the return value of advancedDialog. value and button are
     * filled by the dialog callbacks that receive this object.
     */
    class AdvancedDialogResult {
        @JvmField var value = ""
        @JvmField var button = ""
        /**
         * Starts as "" so the isEmpty check in advancedDialog passes when parsing succeeds. It may
         * become null when an exception has no message; the dialog == null test still catches that
         * case.
         */
        var errorMsg: String? = ""
    }

    /**
     * A single instance handles every JSON conversion in both directions.
     */
    val gson: Gson = Gson()
    /**
     * Read only by getProperty for the IP_ADDRESS case.
     */
    val zalbeVelApi = ZalbeVelApi
    /**
     * Target of startProcess and startProfile.
     */
    val processController = ConfigurationManager.instance
    /**
     * Source of the stored BLUETOOTH_MAC and SERIAL_NUMBER values in getProperty.
     */
    val propertyReader = PreferencesStore.INSTANCE
    /**
     * Non-null while a dialog is open. New dialog requests are dropped and exit calls are deferred
     * until it is cleared.
     */
    var currentDialog: MessageDialog2? = null
    /**
     * Set by exit() when a dialog is open, so finishDialog knows to call exit() again.
     */
    var exitPending = false
    /**
     * Error message from exit(msg) held while a dialog is open. finishDialog replays it only when
     * it is non-empty.
     */
    var pendingExitMessage: String? = null
    /**
     * A null argument is logged as "NULL", so every script line still gets the "SCRIPT: " prefix.
     */
    @JavascriptInterface
    fun log(text: String?) {
        var text = text
        if (text == null) {
            text = "NULL"
        }
        environment.logger.logInfo("SCRIPT: $text")
    }

    /**
     * The JSON shape depends on the type of environment.configs. The same string is logged and
     * returned.
     */
    @JavascriptInterface
    fun getAvailableConfigs(): String {
        val configs = environment.configs
        val retString = gson.toJson(configs)
        environment.logger.logInfo("getAvailableConfigs(): $retString")
        return retString
    }

    @JavascriptInterface
    fun getAvailableZips(): String {
        val zips = environment.zips
        val retString = gson.toJson(zips)
        environment.logger.logInfo("getAvailableZips(): $retString")
        return retString
    }

    /**
     * Reads the string stored by saveUpdateString from saved_string.txt in the pre-load directory.
     * Returns "" when readFile gives null or throws, so the script never receives null.
     */
    @JavascriptInterface
    fun getSavedUpdateString(): String {
        val fileName = ZalbeVelUtil.getPreLoadDir() + "saved_string.txt"
        try {
            val str = CmnFiles.readFile(fileName)
            if (str != null) {
                environment.logger.logInfo("getSavedUpdateString(): $str")
                return str
            }
        } catch (e: Exception) {
            environment.logger.logError("getSavedUpdateString(): " + e.message)
            e.printStackTrace()
        }
        environment.logger.logInfo("getSavedUpdateString(): <no data>")
        return ""
    }

    /**
     * Overwrites saved_string.txt. flush plus fd.sync pushes the bytes to storage before the
     * stream closes, so the value survives an abrupt stop right after the call.
     */
    @JavascriptInterface
    fun saveUpdateString(text: String?) {
        environment.logger.logInfo("saveUpdateString(): $text")
        val outFile = File(ZalbeVelUtil.getPreLoadDir() + "saved_string.txt")
        try {
            // A null text throws here, before the stream opens. The catch logs it and the existing
            // file is left untouched.
            val bytes = text!!.toByteArray()
            FileOutputStream(outFile).use { out ->
                out.write(bytes)
                out.flush()
                out.fd.sync()
            }
        } catch (e: Exception) {
            environment.logger.logError("saveUpdateString(): " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Copies TCM_ZIP/<name>.zip from the pre-load directory to _tnx_update_<name>.zip in the
     * ZalbeVel directory.
     */
    @JavascriptInterface
    fun prepareZip(name: String?): Boolean {
        environment.logger.logInfo("prepareZip(): $name")
        if (name == null) {
            return false
        }
        val inZip = File(ZalbeVelUtil.getPreLoadDir() + "TCM_ZIP" + File.separator + name + ".zip")
        val zipDir = File(ZalbeVelUtil.getPreLoadDir() + "TCM_ZIP")
        // normalize resolves ".." segments, and File.startsWith compares whole path components.
        // For example, name "../a" gives TCM_ZIP/../a.zip, which normalizes to a.zip beside
        // TCM_ZIP and is rejected.
        if (!inZip.absoluteFile.normalize().startsWith(zipDir.absoluteFile.normalize())) {
            environment.logger.logError("prepareZip(): invalid zip name: $name")
            return false
        }
        if (!inZip.exists()) {
            environment.logger.logError("prepareZip(): zip not found: $name")
            return false
        }
        val outZip = File(ZalbeVelUtil.getZalbeVelDir() + "_tnx_update_" + name + ".zip")
        try {
            // Kotlin's copyTo does not overwrite. An existing target throws
            // FileAlreadyExistsException, which is caught, and the method returns false.
            inZip.copyTo(outZip)
            return true
        } catch (e: Exception) {
            environment.logger.logError("error in prepareZip(): " + e.message)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Copies the contents of TCM_CONFIG/<name> directly into the persistent update directory, not
     * into a subfolder named after it.
     */
    @JavascriptInterface
    fun enableConfig(name: String?): Boolean {
        environment.logger.logInfo("enableConfig(): $name")
        val inFolder = File(ZalbeVelUtil.getPreLoadDir() + "TCM_CONFIG" + File.separator + name)
        val configDir = File(ZalbeVelUtil.getPreLoadDir() + "TCM_CONFIG")
        if (!inFolder.absoluteFile.normalize().startsWith(configDir.absoluteFile.normalize())) {
            environment.logger.logError("enableConfig(): invalid config folder: $name")
            return false
        }
        if (!inFolder.exists()) {
            environment.logger.logError("enableConfig(): could not find config folder: $name")
            return false
        }
        val outFolder = File(ZalbeVelUtil.getPersistentUpdateDir())
        try {
            // copyRecursively runs without overwrite, so a file that already exists in the target
            // raises FileAlreadyExistsException, an IOException. Files copied before that point
            // stay in place.
            inFolder.copyRecursively(outFolder)
        } catch (e: IOException) {
            environment.logger.logError("enableConfig(): " + e.message)
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Renames TCM_ZIP/<name>.zip to <name>_UPDATED.zip. Only the source path is checked against
     * TCM_ZIP; the target shares the same prefix.
     */
    @JavascriptInterface
    fun setZipUpdatedFlag(name: String?): Boolean {
        environment.logger.logInfo("setZipUpdatedFlag(): $name")
        val prefix = ZalbeVelUtil.getPreLoadDir() + "TCM_ZIP" + File.separator + name
        val oldZip = File("$prefix.zip")
        val zipDir = File(ZalbeVelUtil.getPreLoadDir() + "TCM_ZIP")
        if (!oldZip.absoluteFile.normalize().startsWith(zipDir.absoluteFile.normalize())) {
            environment.logger.logError("setZipUpdatedFlag(): invalid zip name: $name")
            return false
        }
        val newZip = File("${prefix}_UPDATED.zip")
        // Deleting an earlier _UPDATED file first lets the rename proceed, since renameTo may fail
        // when the target exists.
        if (newZip.exists()) {
            newZip.delete()
        }
        return try {
            // renameTo reports failure by returning false rather than throwing, so that value goes
            // straight back to the script.
            oldZip.renameTo(newZip)
        } catch (e: Exception) {
            environment.logger.logError("setZipUpdatedFlag(): " + e.message)
            e.printStackTrace()
            false
        }
    }

    @JavascriptInterface
    fun startProcess(processName: String?, argsJson: String?) {
        environment.logger.logInfo("startProcess(): $processName, $argsJson")
        // Only logs and forwards. This method neither checks that the process exists nor that
        // argsJson is valid JSON.
        processController.setAutoProfile(1, processName, argsJson)
    }

    @JavascriptInterface
    fun startProfile(name: String?) {
        environment.logger.logInfo("startProfile(): $name")
        processController.setAutoProfile(0, name, null)
    }

    /**
     * Returns the names of profile-directory entries accepted by ModeFileFilter(2) as a JSON array
     * of strings.
     */
    @JavascriptInterface
    fun getAllProfiles(): String {
        return try {
            val directoryFiles = File(ZalbeVelUtil.getProfilesDir()).listFiles(ModeFileFilter(2))
            // listFiles returns null when the directory is missing or unreadable, and the elvis
            // below turns that into "[]".
            val profiles = directoryFiles?.map {
                it.name
            }?.toTypedArray()
            gson.toJson(profiles ?: arrayOf<String>())
        } catch (e: Exception) {
            gson.toJson(arrayOf<String>())
        }
    }

    /**
     * Reads _tnx_process.jcf in the given folder and returns the Label of each Hosts entry, in
     * order. For example, {"Hosts":[{"Label":"A"},{"Label":"B"}]} gives ["A","B"].
     */
    @Throws(IOException::class, JSONException::class)
    fun readHostLabels(processFolder: File?): Array<String?> {
        // read hosts file
        val sb = StringBuilder()
        BufferedReader(FileReader(File(processFolder, "_tnx_process.jcf"))).use { br ->
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // readLine drops line endings, so the lines are joined without separators. JSON
                // whitespace between tokens is not needed, so parsing is unaffected.
                sb.append(line)
            }
        }
        // A missing Hosts array or Label field throws JSONException, which callers must handle.
        val hosts = JSONObject(sb.toString()).getJSONArray("Hosts")
        val retList = arrayOfNulls<String>(hosts.length())
        for (i in 0 until hosts.length()) {
            retList[i] = hosts.getJSONObject(i).getString("Label")
        }
        return retList
    }

    @JavascriptInterface
    fun getAllHosts(profileName: String?, processName: String?): String {
        val tas = ZalbeVelUtil.api
        if (profileName.isNullOrBlank() || processName.isNullOrBlank()) {
            return gson.toJson(arrayOf<String>())
        }
        try {
            val processFolder = File(File(ZalbeVelUtil.getProfileProcessesDir(profileName)), processName)
            return gson.toJson(readHostLabels(processFolder))
        } catch (e: Exception) {
        }
        return gson.toJson(arrayOf<String>())
    }

    @JavascriptInterface
    fun getAllProcesses(profileName: String?): String {
        val tas = ZalbeVelUtil.api
        return try {
            if (profileName.isNullOrBlank()) {
                return gson.toJson(arrayOf<String>())
            }
            val directoryFiles = File(ZalbeVelUtil.getProfileProcessesDir(profileName)).listFiles(ModeFileFilter(3))
            val processes = directoryFiles?.map {
                it.name
            }?.toTypedArray()
            gson.toJson(processes ?: arrayOf<String>())
        } catch (e: Exception) {
            gson.toJson(arrayOf<String>())
        }

    }

    @JavascriptInterface
    fun readFileJCF(name: String?): String? {
        val fullName = withExtension(name, "jcf")
        environment.logger.logInfo("readFileJCF(): $fullName")
        if (fullName == null) {
            environment.logger.logError("readFileJCF(): filename cannot be null")
        } else try {
            return CmnFiles.readFile(fullName)
        } catch (e: Exception) {
            environment.logger.logError("readFileJCF(): " + e.message)
            e.printStackTrace()
        }
        return "{}"
    }

    @JavascriptInterface
    fun writeFileJCF(name: String?, text: String?): Boolean {
        val fullName = withExtension(name, "jcf")
        environment.logger.logInfo("writeFileJCF(): $fullName")
        if (fullName.isNullOrEmpty() || TextUtils.isEmpty(text)) {
            environment.logger.logError("writeFileJCF(): path or json cannot be null or empty")
            return false
        }
        val outFile = File(fullName)

        // check correctness of json
        try {
            // Parsing as a JSONObject both checks syntax and rejects a top-level JSON array.
            // Because this runs before the stream opens, invalid input never truncates an existing
            // file.
            JSONObject(text)
        } catch (e: JSONException) {
            environment.logger.logError("writeFileJCF(): invalid json: " + e.message)
            e.printStackTrace()
            return false
        }
        try {
            // FileOutputStream truncates the file, and sync pushes it to storage before close.
            FileOutputStream(outFile).use { out ->
                out.write(text!!.toByteArray())
                out.flush()
                out.fd.sync()
            }
        } catch (e: Exception) {
            environment.logger.logError("writeFileJCF(): " + e.message)
            e.printStackTrace()
            return false
        }
        return true
    }

    @JavascriptInterface
    fun readFileCSV(name: String?): String {
        val fullName = withExtension(name, "csv")
        environment.logger.logInfo("readFileCSV(): $fullName")
        var str: String? = null
        try {
            str = CmnFiles.readFile(fullName)
        } catch (e: Exception) {
            environment.logger.logError("readFileCSV(): " + e.message)
            e.printStackTrace()
        }
        if (str == null) {
            // A missing or unreadable file becomes "[]".
            return gson.toJson(
                Array(
                    0
                ) { arrayOfNulls<String>(0) }
            )
        }
        // split into lines and columns the same way java.lang.String.split does
        val lines = Pattern.compile("\\n").split(str)
        // Pattern.split drops trailing empty strings, like String.split. So "a,b\nc\n" gives rows
        // ["a","b"] and ["c"], and "a,," gives ["a"]. Quotes are not interpreted, and a '\r' from
        // CRLF line endings stays at the end of the last cell of each line.
        var maxColumns = 0
        for (line in lines) {
            val columns = Pattern.compile(",").split(line)
            if (columns.size > maxColumns) {
                maxColumns = columns.size
            }
        }
        val twoDimObj: Array<Array<String?>> = Array(lines.size) { arrayOfNulls<String>(maxColumns) }
        for (i in lines.indices) {
            // Each row is replaced by its own split result, so the row length is that line's cell
            // count, not maxColumns.
            twoDimObj[i] = Pattern.compile(",").split(lines[i]).toList().toTypedArray<String?>()
        }
        return gson.toJson(twoDimObj)
    }

    @JavascriptInterface
    fun writeFileCSV(name: String?, str: String?): Boolean {
        val fullName = withExtension(name, "csv")
        environment.logger.logInfo("writeFileCSV(): $fullName")
        if (fullName == null) {
            return false
        }
        val twoDimObj: Array<Array<String>>
        twoDimObj = try {
            // Malformed JSON or a shape other than an array of string arrays throws here, and the
            // method returns false before the file is touched.
            gson.fromJson(str, Array<Array<String>>::class.java)
        } catch (e: Exception) {
            environment.logger.logError("writeFileCSV(): " + e.message)
            e.printStackTrace()
            return false
        }

        // build CSV string
        val sbOut = StringBuilder(twoDimObj.size)
        for (twoDimArray in twoDimObj) {
            val sbTwoDim = StringBuilder(twoDimArray.size)
            for (oneDimItem in twoDimArray) {
                sbTwoDim.append(oneDimItem)
                sbTwoDim.append(",")
            }
            // Removes the trailing comma after the last cell. The guard keeps an empty row from
            // failing and lets it become just "\n".
            if (sbTwoDim.isNotEmpty()) {
                sbTwoDim.deleteCharAt(sbTwoDim.length - 1)
            }
            sbOut.append(sbTwoDim.toString())
            sbOut.append("\n")
        }
        val outFile = File(fullName)
        return try {
            FileOutputStream(outFile).use { out ->
                out.write(sbOut.toString().toByteArray())
                out.flush()
                out.fd.sync()
            }
            true
        } catch (e: Exception) {
            environment.logger.logError("writeFileCSV(): " + e.message)
            e.printStackTrace()
            false
        }
    }

    @JavascriptInterface
    fun getProperty(propertyName: String?): String {
        var sRetStr: String? = null
        when (propertyName) {
            "MODEL" -> sRetStr = Build.MODEL
            "BRAND" -> sRetStr = Build.BRAND
            "MANUFACTURER" -> sRetStr = Build.MANUFACTURER
            "TNX_VERSION_CODE" -> sRetStr = 1001000.toString()
            "TNX_VERSION_STRING" -> sRetStr = "1.1.0 (log)"
            "API_VERSION" -> sRetStr = Build.VERSION.SDK_INT.toString()
            "BLUETOOTH_MAC" -> sRetStr = propertyReader.readString("sjfjfihges")
            "SERIAL_NUMBER" -> sRetStr = propertyReader.readString("sojpbljdsf")
            "IP_ADDRESS" -> {
                // Splits the first entry of currentNames on dots. dropLastWhile removes trailing
                // empty parts, so a value ending in a dot has fewer than four parts.
                val ipParts = zalbeVelApi.currentNames[0]!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Exactly four parts become a JSON array of those four strings. Any other count
                // becomes ["-1","-1","-1","-1"], so the script always gets four elements.
                sRetStr = if (ipParts.size == 4) {
                    gson.toJson(ipParts)
                } else {
                    gson.toJson(arrayOf("-1", "-1", "-1", "-1"))
                }
            }
        }
        val retStr = sRetStr ?: ""
        environment.logger.logInfo("getProperty(): $propertyName -> $retStr")
        return retStr
    }

    @JavascriptInterface
    fun hasNetwork(): Boolean {
        val lock = EmulatorService.STATE_LOCK
        // The literal "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        val activeNetworkInfo: NetworkInfo? = (activity.getSystemService("connectivity") as ConnectivityManager)
            .activeNetworkInfo
        // True only when an active network exists and reports itself connected. Having no active
        // network counts as not connected.
        val connected = activeNetworkInfo != null && activeNetworkInfo.isConnected
        environment.logger.logInfo("hasNetwork(): $connected")
        return connected
    }

    @JavascriptInterface
    fun makeDir(name: String?): Boolean {
        val fullName = resolvePath(name)
        environment.logger.logInfo("makeDir(): $fullName")
        if (fullName == null) {
            environment.logger.logError("makeDir(): parameter is NULL")
            return false
        }
        return try {
            File(fullName).mkdir()
        } catch (e: Exception) {
            environment.logger.logError("makeDir(): " + e.message)
            e.printStackTrace()
            false
        }
    }

    @JavascriptInterface
    fun copyFile(name1: String?, name2: String?): Boolean {
        val fullName1 = resolvePath(name1)
        val fullName2 = resolvePath(name2)
        environment.logger.logInfo("copyFile(): $fullName1 -> $fullName2")
        if (fullName1 == null || fullName2 == null) {
            environment.logger.logError("copyFile(): parameter is NULL")
            return false
        }
        var fullName1_ = fullName1
        var fullName2_ = fullName2
        if (fullName1_.startsWith("/")) {
            fullName1_ = fullName1_.substring(1)
        }
        if (fullName2_.startsWith("/")) {
            fullName2_ = fullName2_.substring(1)
        }
        return try {
            // copyTo does not overwrite, so an existing target makes this return false.
            File(fullName1_).copyTo(File(fullName2_))
            true
        } catch (e: Exception) {
            environment.logger.logError("copyFile(): " + e.message)
            e.printStackTrace()
            false
        }
    }

    @JavascriptInterface
    fun copyDirectory(name1: String?, name2: String?): Boolean {
        val fullName1 = resolvePath(name1)
        val fullName2 = resolvePath(name2)
        environment.logger.logInfo("copyDirectory(): $fullName1 -> $fullName2")
        if (fullName1 == null || fullName2 == null) {
            environment.logger.logError("copyDirectory(): parameter is NULL")
            return false
        }
        var fullName1_ = fullName1
        var fullName2_ = fullName2
        if (fullName1_.startsWith("/")) {
            fullName1_ = fullName1_.substring(1)
        }
        if (fullName2_.startsWith("/")) {
            fullName2_ = fullName2_.substring(1)
        }
        return try {
            // copyRecursively without overwrite stops at the first existing target file with an
            // IOException. Files copied before that point remain.
            File(fullName1_).copyRecursively(File(fullName2_))
            true
        } catch (e: IOException) {
            environment.logger.logError("copyDirectory(): " + e.message)
            e.printStackTrace()
            false
        }
    }

    @JavascriptInterface
    fun exit() {
        if (currentDialog == null) {
            environment.callback!!.onSuccess()
            return
        }
        // otherwise delay exit after dialog is canceled
        exitPending = true
    }

    @JavascriptInterface
    fun exit(msg: String?) {
        if (currentDialog == null) {
            environment.callback!!.onError(msg.toString())
            return
        }
        // otherwise delay exit after dialog is canceled
        exitPending = false
        pendingExitMessage = msg
    }

    // dialog methods
    fun finishDialog() {
        // clear dialog and call exit again, in case exit() method was called before
        currentDialog = null
        if (exitPending) {
            exit()
        } else if (!TextUtils.isEmpty(pendingExitMessage)) {
            exit(pendingExitMessage!!)
        }
    }

    @JavascriptInterface
    fun showDialogOK(id: String?, msg: String?) {
        var msg: String? = msg
        var id: String? = id
        id = id ?: "NULL_ID"
        environment.logger.logInfo("showDialogOK(): id=$id: $msg")
        if (currentDialog != null) {
            environment.logger.logError("showDialogOK(): ignoring dialog, already showing one")
            return
        }
        msg = msg ?: "N/A"
        currentDialog = MessageDialog2(activity)
        currentDialog!!.setPositiveText("OK")
        currentDialog!!.title = ""
        currentDialog!!.setMessage(msg)
        // The callback carries the dialog id and this interface into the button handling.
        currentDialog!!.positiveCallback = JsDialogRunnable(0, this, id)
        currentDialog!!.show()
    }

    @JavascriptInterface
    fun showDialogCancelable(id: String?, msg: String?) {
        var msg: String? = msg
        var id: String? = id
        id = id ?: "NULL_ID"
        environment.logger.logInfo("showDialogCancelable(): id=$id: $msg")
        if (currentDialog != null) {
            environment.logger.logError("showDialogCancelable(): ignoring dialog, already showing one")
            return
        }
        msg = msg ?: "N/A"
        currentDialog = MessageDialog2(activity)
        currentDialog!!.setPositiveText("OK")
        currentDialog!!.negativeText = "Cancel"
        currentDialog!!.title = ""
        currentDialog!!.setMessage(msg)
        currentDialog!!.positiveCallback = JsDialogRunnable(1, this, id)
        currentDialog!!.negativeCallback = JsDialogRunnable(2, this, id)
        currentDialog!!.show()
    }

    @JavascriptInterface
    fun showDialogInput(id: String?, msg: String?) {
        var msg: String? = msg
        var id: String? = id
        id = id ?: "NULL_ID"
        environment.logger.logInfo("showDialogInput(): id=$id: $msg")
        if (currentDialog != null) {
            environment.logger.logError("showDialogInput(): ignoring dialog, already showing one")
            return
        }
        val prompt = EditText(activity)
        msg = msg ?: "N/A"
        currentDialog = MessageDialog2(activity)
        currentDialog!!.setPositiveText("OK")
        currentDialog!!.negativeText = "Cancel"
        currentDialog!!.title = ""
        currentDialog!!.setMessage(msg)
        currentDialog!!.positiveCallback = DialogCallback(this, prompt, id, 2)
        currentDialog!!.negativeCallback = JsDialogRunnable(3, this, id)
        val dialogBuilder = currentDialog!!.createBuilder()
        dialogBuilder.setView(prompt)
        val showDialogRunnable = TerminalUiRunnable(currentDialog, dialogBuilder, prompt, 0)
        currentDialog!!.activity.runOnUiThread(showDialogRunnable)
    }

    @JavascriptInterface
    fun advancedDialog(dialogJsonString: String?): String {
        val result = AdvancedDialogResult()
        environment.logger.logInfo("advancedDialog(): $dialogJsonString")
        var dialog: AdvancedDialog? = null
        if (dialogJsonString == null) {
            result.errorMsg = "param is null"
        } else {
            try {
                dialog = gson.fromJson(dialogJsonString, AdvancedDialog::class.java)
            } catch (e: Exception) {
                result.errorMsg = e.message
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(result.errorMsg) || dialog == null) {
            environment.logger.logError("advancedDialog():errors: " + result.errorMsg)
            return gson.toJson(result)
        }
        // A fresh result object is used for the shown dialog, so the callbacks fill a clean value,
        // button and errorMsg.
        val result2 = AdvancedDialogResult()

        // create message dialog
        if (currentDialog != null) {
            environment.logger.logError("showAdvancedDialog(): ignoring dialog, already showing one")
            result2.errorMsg = "ignoring dialog, already showing one"
            return gson.toJson(result2)
        }

        // The thread starts before the dialog exists and is handed to every button callback. The
        // join below keeps this call from returning until that thread ends.
        val waitThread: Thread = KeepAliveThread()
        waitThread.start()
        currentDialog = MessageDialog2(activity)
        currentDialog!!.title = dialog.title
        currentDialog!!.setMessage(dialog.message)
        currentDialog!!.setPositiveText(dialog.buttonOKText)
        // Gson leaves absent keys null, and these become "" for the neutral and cancel labels.
        currentDialog!!.neutralText = dialog.buttonNeutralText ?: ""
        currentDialog!!.negativeText = dialog.buttonCancelText ?: ""
        // Only an input dialog gets an EditText. A null prompt selects the plain show() path
        // below.
        val prompt = if (dialog.inputDialog) EditText(activity) else null
        currentDialog!!.positiveCallback = DialogCallback(result2, prompt, waitThread, 0)
        if (dialog.hasCancelButton()) {
            currentDialog!!.negativeCallback = JsDialogRunnable(4, result2, waitThread)
        }
        if (dialog.hasNeutralButton()) {
            currentDialog!!.neutralCallback = DialogCallback(result2, prompt, waitThread, 1)
        }

        // show dialog either as is or with edit text use terminal display
        if (prompt == null) {
            currentDialog!!.show()
        } else {
            val dialogBuilder = currentDialog!!.createBuilder()
            dialogBuilder.setView(prompt)
            val showDialogRunnable = TerminalUiRunnable(currentDialog, dialogBuilder, prompt, 0)
            currentDialog!!.activity.runOnUiThread(showDialogRunnable)
        }
        try {
            // An interrupt ends the wait early, and result2 is returned with whatever the
            // callbacks had set by then.
            waitThread.join()
        } catch (e: InterruptedException) {
            // nothing to do
        }
        // Clearing the dialog lets later dialog requests through.
        currentDialog = null
        return gson.toJson(result2)
    }

    companion object {
        /**
         * Read once, when the companion is first used.
         */
        val basePath = ZalbeVelUtil.getZalbeVelDir()
        /**
         * The extension test ignores letter case. For example, "cfg/a" becomes basePath +
         * "cfg/a.jcf", while "cfg/A.JCF" is kept as is. A path that resolvePath rejects gives
         * null.
         */
        fun withExtension(path: String?, ext: String): String? {
            val fullPath = resolvePath(path) ?: return null
            return if (fullPath.lowercase(Locale.getDefault()).endsWith("." + ext.lowercase(Locale.getDefault()))) {
                fullPath
            } else {
                "$fullPath.$ext"
            }
        }

        /**
         * Drops one leading '/', removes every "../" substring and prefixes basePath. For example,
         * "/x/../y" becomes basePath + "x/y". The removal is a single pass, so "....//" still
         * leaves "../", and results like that are caught by isInsideBase.
         */
        fun resolvePath(userPath: String?): String? {
            if (userPath == null) {
                return null
            }
            val orgPath = userPath
            val fullPath: String
            fullPath = if (orgPath.startsWith("/")) {
                basePath + orgPath.substring(1).replace("../", "")
            } else {
                basePath + orgPath.replace("../", "")
            }
            if (!isInsideBase(fullPath)) {
                return null
            }
            return fullPath
        }

        /**
         * canonicalFile resolves ".." segments and symbolic links. Walking up the parent chain
         * returns true only when basePath is the path itself or one of its ancestors. An
         * IOException while resolving counts as outside.
         */
        private fun isInsideBase(path: String): Boolean {
            return try {
                val base = File(basePath).canonicalFile
                var current: File? = File(path).canonicalFile
                while (current != null) {
                    if (current == base) {
                        return true
                    }
                    current = current.parentFile
                }
                false
            } catch (e: IOException) {
                false
            }
        }
    }
}
