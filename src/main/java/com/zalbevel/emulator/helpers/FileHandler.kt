/*
 * Describes the parameters of an FTP/SFTP file transfer and checks them before any connection is
 * attempted. FileParams maps JSON keys to fields through Gson's SerializedName. validateParams
 * normalises those fields in place and rejects incomplete sets, and UploadListener is the callback
 * contract used by asynchronous uploads.
 */
package com.zalbevel.emulator.helpers

import com.google.gson.annotations.SerializedName
import com.obvitro.common.LoggerService
import java.io.Serializable
import java.util.Locale

object FileHandler {

    private const val TAG = "FileHandler"

    /**
     * Filled by Gson from JSON keys such as "Host" or "DestName". A port or timeout of 0 means
     * "not given", and validateParams replaces it with a default.
     */
    class FileParams : Serializable {
        @JvmField
        @SerializedName("Protocol")
        var protocol: String? = null

        @JvmField
        @SerializedName("Host")
        var host: String? = null

        @JvmField
        @SerializedName("Port")
        var port: Int = 0

        @JvmField
        @SerializedName("Timeout")
        var timeout: Int = 0

        @JvmField
        @SerializedName("Username")
        var user: String? = null

        @JvmField
        @SerializedName("Password")
        var password: String? = null

        @JvmField
        @SerializedName("Id")
        var id: String? = null

        @JvmField
        @SerializedName("DestFolder")
        var destFolder = ""

        @JvmField
        @SerializedName("SourceName")
        var source: String? = null

        @JvmField
        @SerializedName("DestName")
        var destination: String? = null

        @JvmField
        @SerializedName("CreateDirsIfNotExist")
        var createDirs: Boolean = false

    }

    /**
     * The tag is the caller's own value, passed back unchanged so that it can match replies to
     * requests.
     */
    interface UploadListener {
        fun onSuccess(protocol: String?, tag: Int?)
        fun onFailure(reason: String?, protocol: String?, tag: Int?)
    }

    /**
     * Mutates params while checking them: the protocol is upper-cased, and missing port, timeout
     * and id get defaults. It returns false at the first bad field, so defaults already written
     * stay in place. Blank strings made only of whitespace count as missing. destFolder and
     * createDirs are never checked.
     */
    @JvmStatic
    fun validateParams(params: FileParams?): Boolean {
        if (params == null) {
            LoggerService.logError(TAG,"errors:file_transfer: NULL params")
            return false
        }

        if (params.protocol == null || params.protocol.isNullOrBlank()) {
            LoggerService.logError(TAG,"errors:file_transfer: wrong protocol: ${params.protocol}")
            return false
        }
        params.protocol = params.protocol!!.uppercase(Locale.getDefault())
        // For example, "sftp" becomes "SFTP" and takes port 22 when the port is 0 or negative, and
        // "ftp" takes port 21. Any other protocol is rejected.
        if ("SFTP" == params.protocol) {
            if (params.port <= 0) params.port = 22
        } else if ("FTP" == params.protocol) {
            if (params.port <= 0) params.port = 21
        } else {
            LoggerService.logError(TAG,"errors:file_transfer: wrong protocol: ${params.protocol}")
            return false
        }

        // The default timeout is 10 000.
        if (params.timeout <= 0) params.timeout = 10_000

        // optional id:
        if (params.id == null || params.id.isNullOrBlank()) params.id = "noID"

        if (params.host == null || params.host.isNullOrBlank()) {
            LoggerService.logError(TAG,"errors:file_transfer: bad host: ${params.host}")
            return false
        }
        if (params.user == null || params.user.isNullOrBlank()) {
            LoggerService.logError(TAG,"errors:file_transfer: bad user: ${params.user}")
            return false
        }
        if (params.password == null || params.password.isNullOrBlank()) {
            LoggerService.logError(TAG,"errors:file_transfer: bad pw: ${params.password}")
            return false
        }

        if (params.source == null || params.source.isNullOrBlank()) {
            LoggerService.logError(TAG,"errors:file_transfer: bad source: ${params.source}")
            return false
        }
        if (params.destination == null || params.destination.isNullOrBlank()) {
            LoggerService.logError(TAG,"errors:file_transfer: bad destination: ${params.destination}")
            return false
        }

        return true
    }

}
