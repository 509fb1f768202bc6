/*
 * Uploads a local file to an FTP server with Apache Commons Net, starting from either a JSON
 * string or a FileParams object. uploadJson parses and validates the input, then either uploads
 * synchronously through Uploader.uploadFile or hands the parameters to an FtpUploadTask on a new
 * thread. The instance steps must run in the order login, upload, disconnect, because login
 * creates the FTPClient that the other two dereference. Error text is kept in the companion field
 * lastError, which every instance and thread shares and each call overwrites.
 */
package com.zalbevel.emulator.helpers

import app.dialogs.FtpUploadTask
import app.feedback.FileCallbacks
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import logging.Logger2
import com.google.gson.Gson
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.helpers.FileHandler.FileParams
import com.zalbevel.emulator.helpers.FileHandler.UploadListener
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

class FtpTransfer(host: String?, user: String?, password: String?, val port: Int = 21) {

    /**
     * Stays null until login creates the client.
     */
    var ftpClient: FTPClient? = null
    /**
     * login changes into this directory right after authenticating.
     */
    val remoteDir = "/"

    val host = host
    val user = user
    val password = password

    val api: ZalbeVelApi = ZalbeVelApi.getInstance()

    object Uploader {

        // Performs a synchronous upload on the calling thread. It returns true only when upload
        // yields no error string. The connection is closed on every path after login: in the
        // finally block after an upload attempt, and directly when login fails. Passing null
        // params throws at the first log line.
        fun uploadFile(params: FileParams?): Boolean {
            Logger2.debug(TAG, "file_transfer: uploadFile(): ${params!!.host}, ${params.user}, ${params.source}, ${params.destination}")
            val isParamsValid: Boolean = FileHandler.validateParams(params)
            if (!isParamsValid) {
                lastError = "bad params, review json: ${params.source} --> ${params.destination}"
                LoggerService.logError(TAG, lastError!!)
                return false
            }
            val ftpHandler = FtpTransfer(params.host, params.user, params.password, params.port)
            return if (ftpHandler.login()) {
                try {
                    ftpHandler.upload(
                        params.source!!,
                        params.destination!!, null, params.createDirs
                    ) == null
                } finally {
                    ftpHandler.disconnect()
                }
            } else {
                ftpHandler.disconnect()
                false  //  login error
            }
        }

        // Returns true as soon as the worker thread starts, not when the upload ends. The outcome
        // is left to FtpUploadTask, which receives the listener and tag.
        fun uploadFileAsync(params: FileParams?, listener: UploadListener?, tag: Int?): Boolean {
            Logger2.debug(TAG, "file_transfer: uploadFileAsync(): ${params!!.host}, ${params.user}, ${params.source}, ${params.destination}")
            if (!FileHandler.validateParams(params)) {
                lastError = "bad params, review json: ${params.source} --> ${params.destination}"
                LoggerService.logError(TAG, lastError!!)
                return false
            }
            //  make transfers in background thread:
            val workerThread = Thread(FtpUploadTask(params, listener, tag, 0))
            workerThread.start()
            return true
        }
    }

    /**
     * Returns null on success and an error description otherwise. A local file that cannot be
     * opened returns immediately, before any FTP command is sent. After that come passive mode,
     * optional folder creation, storeFile, closing the stream and building the message.
     */
    private fun upload(
        localFilename: String,
        absoluteRemoteFileName: String,
        tag: String?,
        createDirs: Boolean
    ): String? {
        //  prepare variables:
        var remoteDir: String = ""
        lastError = null

        //  prepare input stream:
        var buffIn: BufferedInputStream? = null
        try {
            buffIn = BufferedInputStream(FileInputStream(localFilename))
        } catch (ex: FileNotFoundException) {
            //  cant open file:
            lastError = "FileNotFoundException: local File to be uploaded not Found: $localFilename"
            api.logInfo(TAG, lastError!!)
            return lastError
        }

        //  declare success as false initially:
        var result = false
        ftpClient!!.enterLocalPassiveMode()

        //  create dirs:
        if (createDirs) {
            //  the folders only: the last name is the file's
            val tokens = absoluteRemoteFileName.split("/").dropLast(1)
            for (nextElement in tokens) {
                if (nextElement.isEmpty()) {
                    //  root start:
                    remoteDir += "${File.separator}"
                } else {
                    remoteDir += "$nextElement${File.separator}"
                    // Each prefix folder is probed with MDTM, and MKD is sent when the probe does
                    // not confirm it. Any exception leads to one more MKD whose failure is
                    // ignored, so folder errors never stop the upload.
                    kotlin.runCatching {
                        if (!FTPReply.isPositiveCompletion(ftpClient!!.sendCommand("MDTM", remoteDir)) || ftpClient!!.replyStrings[0].substring(4) == null) {
                            ftpClient!!.sendCommand("MKD", remoteDir)
                        }
                    }.onFailure {
                        runCatching {
                            ftpClient!!.sendCommand("MKD", remoteDir)
                        }.onFailure { error ->
                        }
                    }
                }
            }
        }
        // storeFile can return false without throwing when the server refuses the file. Both that
        // case and an IOException are handled in the block below.
        try {
            //  try to upload local file with absolute name:
            result = ftpClient!!.storeFile(absoluteRemoteFileName, buffIn)
            //  log reply code:
            Logger2.debug(TAG, "file_transfer: Reply code: ${ftpClient!!.replyCode}")

        } catch (e: IOException) {
            //  remote Error on absolute remote name:
            lastError = "IOException: remote file error: ${e.message}"
            api.logInfo(TAG, lastError!!)
        }

        //  close input stream:
        try {
            buffIn.close()
        } catch (e: IOException) {
            Logger2.debug(TAG, "file_transfer: IOException: buffIn.close(): ${e.message}")
        }

        //  prepare return value:
        if (!result || lastError != null) {
            //  prepare error message:
            if (lastError == null) lastError = ""
            lastError += "Reply: ${ftpClient!!.replyCode}: ${ftpClient!!.replyString}. "
            lastError += "${if (tag == null) "" else "$tag: "}"
            lastError += "$localFilename as: $absoluteRemoteFileName"
            //  log error, remember lastError:
            api.logInfo(TAG, "file_transfer: failed to upload: $lastError")
        } else {
            //  log success:
            api.logToFile(
                TAG,
                "file_transfer: file successfully uploaded: ${tag ?: ""}: $localFilename as: $absoluteRemoteFileName"
            )
            return null
        }

        //  return error string in case of error:
        return if ((lastError ?: "").trim { it <= ' ' }.isEmpty()) null else lastError
    }

    /**
     * Sends QUIT and then closes the socket. IOExceptions are logged and swallowed, but calling
     * this before login throws on the null client.
     */
    private fun disconnect() {
        try {
            //  no control connection to ftp anymore:
            ftpClient!!.sendCommand("QUIT", null)

            //  disconnect client:
            ftpClient!!.disconnect()
        } catch (e: IOException) {
            Logger2.debug(TAG, "file_transfer: IOException: mFTPClient close/logout")
        }
    }

    /**
     * Creates a new client with 60-second connect and default timeouts and sends USER. A 2xx reply
     * means no password is needed; a 3xx reply means the server wants PASS; anything else fails.
     * For example, 331 leads to PASS, and a 230 answer returns true. CWD and binary mode are sent
     * whatever the login result was. An IOException leaves the result false and sets lastError.
     */
    private fun login(): Boolean {
        //  logged in flag:
        var result = false

        //  ftp-client:
        ftpClient = FTPClient()
        ftpClient!!.connectTimeout = 60000
        ftpClient!!.defaultTimeout = 60000
        try {
            //  connect to host
            ftpClient!!.connect(host, port)

            //  login as user
            ftpClient!!.sendCommand("USER", user)
            result = if (FTPReply.isPositiveCompletion(ftpClient!!.replyCode)) {
                //  no password request: logged in:
                true
            } else if (ftpClient!!.replyCode in 300..399) {
                //  password request -> send password:
                FTPReply.isPositiveCompletion(ftpClient!!.sendCommand("PASS", password))
            } else {
                //  failed to logon:
                false
            }
            //  log error message in case of failure:
            if (!result) {
                Logger2.debug(TAG, "file_transfer: Login Reply Code" + ftpClient!!.replyCode)
            }

            //  getting to target directory (if wanted):
            if (remoteDir != null) {
                //  change working directory
                ftpClient!!.sendCommand("CWD", remoteDir)
            }

            //  set some specific setting parameter:
            //  transfer-mode: binary
            ftpClient!!.setFileType(FTP.BINARY_FILE_TYPE)
        } catch (e: java.io.IOException) {
            lastError = "IOException ftp Client could not be established. review json"
            LoggerService.logError(TAG, lastError!!)
        }

        Logger2.debug(TAG, "file_transfer: FTP Server Response: ${ftpClient!!.replyString}")
        //  return logged in flag:
        return result
    }

    companion object {
        var lastError: String? = null

        private const val TAG: String = "FileHandlerFTP"

        /**
         * Captures the "Password": key prefix, so the replacement keeps the key and swaps the
         * quoted value. For example, {"Password":"abc"} becomes {"Password":"***"}.
         */
        private val PASSWORD_IN_JSON = Regex("(\"Password\"\\s*:\\s*)\"[^\"]*\"")

        /**
         * These wrappers let code holding an FtpTransfer drive the private steps, under the same
         * login, upload, disconnect order.
         */
        fun login(ftpTransfer: FtpTransfer): Boolean {
            return ftpTransfer.login()
        }

        fun upload(
            ftpTransfer: FtpTransfer, localFilename: String,
            absoluteRemoteFileName: String, tag: String?,
            createDirs: Boolean
        ): String? {
            return ftpTransfer.upload(localFilename, absoluteRemoteFileName, tag, createDirs)
        }

        fun disconnect(ftpTransfer: FtpTransfer) {
            ftpTransfer.disconnect()
        }

        /**
         * Clears lastError, logs the JSON with its password masked, and parses it into FileParams;
         * a parse failure returns false with the Gson message kept. With no callbacks the result
         * is the real upload outcome. With callbacks, true only means the background thread
         * started, and the tag is -1.
         */
        fun uploadJson(json: String, callbacks: FileCallbacks?): Boolean {
            lastError = null
            //  the password is masked before logging:
            Logger2.debug(TAG, "file_transfer: uploadFile(): -1: ${json.replace(PASSWORD_IN_JSON, "\$1\"***\"")}")
            var params: FileParams
            try {
                val gson = Gson()
                params = gson.fromJson(json, FileParams::class.java)
            } catch (e: java.lang.Exception) {
                lastError = "Gson() parse error: ${e.message}"
                LoggerService.logException(TAG, e)
                return false
            }
            //  validate parameters:
            val isParamsValid: Boolean = FileHandler.validateParams(params)
            if (!isParamsValid) {
                lastError = "bad json params: ${json.replace(PASSWORD_IN_JSON, "\$1\"***\"")}"
                return false
            }
            //  upload directly without callbacks, else in a background thread:
            return  if (callbacks == null) {
            Uploader.uploadFile(params)
        } else {
            Uploader.uploadFileAsync(params, callbacks, -1)
        }
        }

    }
}
