/*
 * Writes an edited config back to its file. Screens put the model's JSON into json. rewriteConfig
 * picks the model type from the file name suffix and parses that JSON with Gson. It then passes
 * the object to writeFormattedJson, which serialises it again with Jackson as indented output and
 * overwrites the file.
 */
package app.process.settings

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder
import com.daltevio.library.json.zalbevel.application.ApplicationMain
import com.daltevio.library.json.zalbevel.process.ProcessMain
import com.daltevio.library.json.zalbevel.profile.ProfileMain
import com.obvitro.common.LoggerService
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Serializable
import java.io.StringWriter

/**
 * File saving utilities
 */
class ConfigFileSaver(private val filePath : String) {
    /**
     * A null value means there is no pending edit, and rewriteConfig then returns without writing.
     */
    var json : String? = null
    private val gson  = GsonBuilder().setPrettyPrinting().serializeNulls().create()

    fun rewriteConfig() {
        if(json == null)
            return

        // A path with none of the three suffixes maps to "", and the method then returns without
        // writing.
        val file_origin : String = when {
            filePath.endsWith("_tnx_process.jcf") -> "process"
            filePath.endsWith("_tnx_profile.jcf") -> "profile"
            filePath.endsWith("_tnx_application.jcf") -> "application"
            else -> ""
        }
        val config: Serializable = when(file_origin){
            "process" -> gson.fromJson(json, ProcessMain::class.java)
            "profile" -> gson.fromJson(json, ProfileMain::class.java)
            "application" -> gson.fromJson(json, ApplicationMain::class.java)
            else -> return
        }
        writeFormattedJson(config, filePath)
    }

    companion object {

        fun writeFormattedJson(config: Serializable, filePath: String) {
            try {
                val mapper = ObjectMapper()
                mapper.configure(SerializationFeature.INDENT_OUTPUT, true)
                val configString = StringWriter()
                // Only the three config models are written; any other object leaves the file
                // untouched.
                if(config !is ApplicationMain && config !is ProfileMain && config !is ProcessMain) {
                    return
                }
                mapper.writeValue(configString, config)
                // Drops the fraction from numeric MinLength or MaxLength values. For example,
                // "MaxLength" : 20.0 becomes "MaxLength" : 20.
                val pattern = Regex("\"(MinLength|MaxLength)\"([ ]*):([ ]*)([0-9]+)(.[0-9]+)")
                val fixedJson = pattern.replace(configString.toString(), "\"$1\" : $4")
                val file = File(filePath)
                BufferedWriter(FileWriter(file)).use { writer ->
                    for (i in 0 until fixedJson.length) {
                        writer.write("" + fixedJson[i])
                    }
                    writer.flush()
                }

            } catch (e: IOException) {
                LoggerService.logException("common", e)
            }
        }

    }
}
