/*
 * Applies JSON update files to configuration files on disk. For each target folder it reads an
 * update file and its matching original, merges the update into the original tree in place, and
 * writes the result back behind a backup copy. applyUpdates drives the flow: it picks folders by
 * update type, then calls readUpdateFile twice per folder, mergeJson once and writeFile once.
 * mergeJson signals a type conflict by throwing IllegalArgumentException, which applyUpdates
 * catches so that a conflicting update leaves the original file unwritten. Progress and errors go
 * to the shared logRotator.
 */
package com.zalbevel.emulator

import android.util.Log
import app.dialogs.PreferencesStore
import app.dialogs.ZalbeVelUtil
import app.files.FileUtils
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zalbevel.emulator.kotlin.LogRotatorHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringWriter
import java.util.Locale

class SplashConfigUpdater (val logRotator: LogRotatorHelper) {

    @Throws(IllegalArgumentException::class)
    fun mergeJson(jsonObjUpdToMerge: JsonNode, jsonObjOrig: JsonNode) {
        Log.v("SplashConfigUpdater", "splash: checkJsonObject(): " + jsonObjUpdToMerge.toString())


        val iterator = jsonObjUpdToMerge.fields()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val keyName = key.key
            val keyValue = key.value
            if (keyValue.isObject) {
                Log.i("SplashConfigUpdater", "splash: checkJsonObject(): upd: found key OBJECT: $keyName")
                // An existing key must also be an object. Recursion then changes only the keys the
                // update names and leaves the original's other keys as they are.
                if (jsonObjOrig[keyName] != null) {
                    if (!jsonObjOrig[keyName].isObject) {
                        logRotator.logError("checkJsonObject(): org: type mismatch key, should be JsonObject: : $keyName")
                        throw IllegalArgumentException()
                    }
                    mergeJson(keyValue, jsonObjOrig[keyName])
                } else {
                    // A missing object is added whole as a deep copy, so the original does not
                    // share nodes with the update tree.
                    logRotator.logWarning("checkJsonObject(): org: object not found, key: $keyName")
                    (jsonObjOrig as ObjectNode).set<JsonNode>(keyName, keyValue.deepCopy<JsonNode>())
                }
            } else if (keyValue.isArray) {
                Log.i("SplashConfigUpdater", "splash: checkJsonObject(): upd: found key ARRAY: $keyName")
                if (jsonObjOrig[keyName] == null) {
                    // new array, add it
                    (jsonObjOrig as ObjectNode).set<JsonNode>(keyName, keyValue.deepCopy<JsonNode>())
                    continue
                }
                if (!jsonObjOrig[keyName].isArray) {
                    logRotator.logError("checkJsonObject(): org: type mismatch key, should be JsonArray: : $keyName")
                    throw IllegalArgumentException()
                }
                val jA1: ArrayNode = keyValue as ArrayNode
                val jA2: ArrayNode = jsonObjOrig[keyName] as ArrayNode
                // typeMismatch has three states. True replaces the original array with the
                // update's array. Null means the elements were merged in place and nothing is
                // replaced. False means the element kinds clash and the merge fails.
                val typeMismatch: Boolean?
                typeMismatch = if (jA1.isEmpty || jA2.isEmpty) {
                    // one is new, that is why its empty
                    true
                } else {
                    // Only the first element of each array decides the kind; later elements are
                    // not checked.
                    val jNode1 = jA1.get(0)
                    val jNode2 = jA2.get(0)
                    if (jNode1.isObject && jNode2.isObject) {
                        val s2 = jA2.size()
                        val s1 = jA1.size()
                        // Update elements are merged by index. Example: update [{a:1},{a:2}]
                        // against original [{a:0,b:5}]. Index 0 turns the original element into
                        // {a:1,b:5}. Index 1 has no partner, so a copy of that already-merged
                        // first element is merged with {a:2} and appended as {a:2,b:5}. Original
                        // elements past the update's length are kept.
                        for (idx in 0 until s1) {
                            // parse all objects in the array
                            val jNode1A = jA1.get(idx)
                            if (idx < s2) {
                                mergeJson(jNode1A, jA2[idx])
                            } else {
                                // it does not exist, add it
                                val newObject = jA2.get(0).deepCopy<JsonNode>()
                                mergeJson(jNode1A, newObject)
                                jA2.add(newObject)
                            }
                        }
                        null // no error
                    }
                    else if (jNode1.isValueNode && jNode2.isValueNode) {
                        // array of static types, lets overwrite it (perfect example is resize .factor)
                        true // no error
                    } else {
                        // type error
                        false // type error
                    }
                }
                // Replacement puts the update's own array node into the original without copying
                // it.
                if (typeMismatch != null) {
                    if (!typeMismatch) {
                        logRotator.logError("checkJsonObject(): org: type mismatch key, JsonArray differs: : $keyName")
                        throw IllegalArgumentException()
                    }
                    // replace array
                    (jsonObjOrig as ObjectNode).replace(keyName, keyValue)
                }
            }
            else if (keyValue.isValueNode) {
                // An existing key must hold a value node. A missing key is added as a copy.
                if (jsonObjOrig[keyName] != null) {
                    if (!jsonObjOrig[keyName].isValueNode) {
                        logRotator.logError("checkJsonObject(): org: type mismatch key, should be JsonPrimitive: : $keyName")
                        throw IllegalArgumentException()
                    }
                    Log.i("SplashConfigUpdater", "splash: checkJsonObject(): upd: found key, updating: $keyName")

                    // Only number-number, boolean-boolean and text-text pairs pass. For example,
                    // original 5 with update 7 is replaced, while original "5" with update 5, or a
                    // JSON null on either side, throws.
                    var equal = true
                    if (keyValue.isNumber && jsonObjOrig[keyName].isNumber) {

                    }
                    else if (keyValue.isBoolean && jsonObjOrig[keyName].isBoolean) {

                    }
                    else if (keyValue.isTextual && jsonObjOrig[keyName].isTextual) {

                    }
                    else {
                        equal = false
                    }

                    if (!equal) {
                        logRotator.logError("checkJsonObject(): org: type mismatch key, JsonPrimitive differs: : $keyName")
                        throw IllegalArgumentException()
                    }
                    // replace value
                    (jsonObjOrig as ObjectNode).set<JsonNode>(keyName, keyValue)
                } else {
                    (jsonObjOrig as ObjectNode).set<JsonNode>(keyName, keyValue.deepCopy<JsonNode>())
                }
            }
        }
    }


    /**
     * Selects which pair of files is used. Each value maps to an original name and an _update name
     * in readUpdateFile, and to the original name again when applyUpdates writes.
     */
    enum class UPDATE_TYPE {
        APPLICATION,
        PROFILE,
        PROCESS,
        TRIGGERS,
        LOG
    }


    /**
     * Reads one file from the folder path and parses it as a JSON tree; originalFile picks the
     * base name over the _update name. Any exception from reading or parsing is logged and null is
     * returned.
     */
    fun readUpdateFile(path: File, updateType: UPDATE_TYPE, originalFile: Boolean): JsonNode? {
        val fChild: File?
        fChild = when (updateType) {
            UPDATE_TYPE.APPLICATION -> File(path, (if (originalFile) "_tnx_application.jcf" else "_tnx_application_update.jcf"))
            UPDATE_TYPE.PROFILE     -> File(path, (if (originalFile) "_tnx_profile.jcf" else "_tnx_profile_update.jcf"))
            UPDATE_TYPE.PROCESS     -> File(path, (if (originalFile) "_tnx_process.jcf" else "_tnx_process_update.jcf"))
            UPDATE_TYPE.TRIGGERS    -> File(path, (if (originalFile) "_tnx_triggers.jcf" else "_tnx_triggers_update.jcf"))
            UPDATE_TYPE.LOG         -> File(path, (if (originalFile) "_tnx_log.jcf" else "_tnx_log_update.jcf"))
        }

        var r: JsonNode? = null
        try {
            var config = FileUtils.readFileText(fChild.absolutePath)
            if (config != null && config.length > 2) {
                // A leading UTF-8 byte order mark (EF BB BF) is stripped before parsing. The
                // length check of more than 2 characters guarantees three bytes to inspect.
                var bom = config.toByteArray().copyOf(3)
                if (bom[0] == 0xEF.toByte() && bom[1] == 0xBB.toByte() && bom[2] == 0xBF.toByte()) {
                    bom = config.toByteArray(Charsets.UTF_8).copyOfRange(3, config.toByteArray(Charsets.UTF_8).size)
                    config = String(bom, Charsets.UTF_8)
                }
            }
            var mapper = ObjectMapper()
            r = mapper.readTree(config)
        }
        catch (e: Exception) {
            logRotator.logError(String.format(Locale.getDefault(), "getUpdFile(): file error: %s -> %s",fChild.absoluteFile,  e.message))
        }
        return r
    }

    /**
     * Runs one update type over every matching folder. It returns false only when an update or
     * original file could not be read. A merge that throws is logged and skipped, leaving that
     * file untouched. A failed write sets a preference flag but does not change the return value.
     */
    fun applyUpdates(uType: UPDATE_TYPE): Boolean {
        val list:Array<File>
        if (uType == UPDATE_TYPE.APPLICATION) {
            // The directory and file name are joined by plain concatenation, so the check only
            // finds the file when getApplicationDir() ends with a separator. APPLICATION handles
            // at most one folder.
            val f = File(ZalbeVelUtil.getApplicationDir() + "_tnx_application_update.jcf")
            if (f.exists()) {
                list = arrayOf(File(ZalbeVelUtil.getApplicationDir()))
            } else {
                list = emptyArray()
            }
        }
        else {
            val folder = File(ZalbeVelUtil.getProfilesDir())
            // Add filter to look only for update files in profiles
            if (!folder.exists()) {
                logRotator.logError("findFiles(): profiles folder not found")
                list = emptyArray()
            }
            else {
                // Profile folders are filtered by UpdateFileFilter with level 0. PROFILE and LOG
                // use these folders directly.
                val profilesFolders = folder.listFiles(UpdateFileFilter(uType, 0))

                if (uType == UPDATE_TYPE.PROFILE || uType == UPDATE_TYPE.LOG) {
                    list = profilesFolders ?: emptyArray()
                }
                else {
                    val _listL = arrayListOf<File>()
                    if (profilesFolders != null) {
                        for (f in profilesFolders) {
                            // PROCESS and TRIGGERS files sit one level deeper, in each profile's
                            // Processes folder, filtered with level 1. Profiles without that
                            // folder are skipped.
                            val fProcess = File(f, "Processes")
                            if (fProcess.exists()) {
                                val files = fProcess.listFiles(UpdateFileFilter(uType, 1))
                                if (files != null) {
                                    _listL.addAll(files.toList())
                                }
                            }
                        }
                    }
                    list = _listL.toTypedArray()
                }
            }
        }

        var result = true
        val rotator = logRotator
        for (path in list) {
            rotator.logInfo("update(): updating: $uType: $path")

            val updateFile = readUpdateFile(path, uType, false)
            val originalFile = readUpdateFile(path, uType, true)
            // A null from either read sets result to false and ends the loop, so later folders in
            // the list are not updated.
            if (originalFile == null || updateFile == null) {
                result = false
                break
            }
            var merged = false
            // Only an object update is merged; an update that parses to an array or a value leaves
            // merged false. Both caught exceptions leave merged false, so the partly changed tree
            // is never written.
            if (updateFile.isObject) {
                try {
                    mergeJson(updateFile, originalFile)
                    merged = true
                }
                catch (e: IllegalArgumentException) {
                }
                catch (e: ClassCastException) {
                }
            }

            if (merged) {
                logRotator.logInfo("update(): writing file...")
                val mapper = ObjectMapper()
                // Output is pretty-printed. If serialization throws, sw may stay empty, and
                // writeFile refuses text under 10 characters.
                mapper.configure(SerializationFeature.INDENT_OUTPUT, true)

                var sw = StringWriter()
                try {
                    mapper.writeValue(sw, originalFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                val json = sw.toString()

                // The merged tree is written back under the original file name, never the _update
                // name.
                val resultWrite = when (uType) {
                    UPDATE_TYPE.APPLICATION -> writeFile(path, json,"_tnx_application.jcf", rotator)
                    UPDATE_TYPE.PROFILE     -> writeFile(path, json,"_tnx_profile.jcf", rotator)
                    UPDATE_TYPE.PROCESS     -> writeFile(path, json, "_tnx_process.jcf", rotator)
                    UPDATE_TYPE.TRIGGERS    -> writeFile(path, json, "_tnx_triggers.jcf", rotator)
                    UPDATE_TYPE.LOG         -> writeFile(path, json, "_tnx_log.jcf", rotator)
                }
                if (!resultWrite) {
                    // error, this is very very bad
                    logRotator.logError("update(): writeFile() didn't end ok, using backup file")
                    // Records the failed write as a boolean preference under this key.
                    PreferencesStore.INSTANCE.writeBoolean("uihfasdo33", true)
                }
            }
            else {
                logRotator.logError("update(): something went wrong with the update, cancelling.")
            }
        }

        return result
    }

    /**
     * Writes json over path/filename only after copying the current file to filename_bak, and
     * copies the backup back if the new file ends up under 10 bytes. Returns false whenever the
     * file was not replaced: when the target is empty or absent, when the backup copy fails, when
     * json is under 10 characters, or when the write fails.
     */
    private fun writeFile(path: File, json: String, filename: String, rotator: LogRotatorHelper): Boolean {
        var result = true
        val fileProcess = File(path, filename)
        val bakFile = File(path, "$filename" + "_bak")
        var safeToWrite = true

        // File.length() also returns 0 for a missing file, so a missing or empty target is never
        // written and no backup is made.
        if (fileProcess.length() == 0L) {
            safeToWrite = false
            result = false
            rotator.logError("writeFile(): process file is 0 bytes: ${fileProcess.absolutePath}")
        }
        else {
            // create backup
            try {
                // If the backup cannot be made, the write is skipped, so a restore copy exists
                // before the file is truncated.
                fileProcess.copyTo(bakFile, overwrite = true)
            } catch (e: Exception) {
                safeToWrite = false
                rotator.logError("writeFile(): unable to make backup file: ${bakFile.absolutePath}    " + e.message)
                e.printStackTrace()
                result = false
            }
        }

        if (safeToWrite) {
            rotator.logInfo("writeFile(): write to file: ${fileProcess.absolutePath}")
            // write it
            if (json.length >= 10) {
                var fos: FileOutputStream? = null
                var writeFailed = false
                try {
                    fos = FileOutputStream(fileProcess)
                    val bufferS = json.toByteArray(Charsets.UTF_8)
                    fos.write(bufferS)
                    fos.flush()
                    // sync() forces the bytes to storage before the length check below reads the
                    // file size.
                    fos.fd.sync()
                    fos.close()
                } catch (e: Exception) {
                    writeFailed = true
                    rotator.logError("writeFile(): unable to save file: ${fileProcess.absolutePath}")
                    e.printStackTrace()
                } finally {
                    try {
                        // Closing again in finally covers a throw before the first close. A
                        // failure here also counts as a failed write.
                        fos?.close()
                    } catch (e: IOException) {
                        writeFailed = true
                    }
                }

                // A write error or a result under 10 bytes is taken as a failed write, and the
                // backup is copied back over it.
                if (writeFailed || fileProcess.length() < 10) {
                    safeToWrite = false
                    result = false
                    rotator.logError("writeFile(): we ended up with less than 10 bytes --> ${fileProcess.absolutePath}")
                    try {
                        // A failed restore is only logged, because result is already false.
                        bakFile.copyTo(fileProcess, overwrite = true)
                    }
                    catch (e: Exception) {
                        rotator.logError("writeFile(): error recuperating backup file: ${bakFile.absolutePath}")
                    }
                }
            }
            else {
                safeToWrite = false
                result = false
                rotator.logError("writeFile(): NO DATA --> ${fileProcess.absolutePath}")
            }
        }

        return result
    }
}
