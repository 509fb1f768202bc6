package app.dialogs

import logging.Logger2
import com.zalbevel.emulator.helpers.FileHandler.FileParams
import com.zalbevel.emulator.helpers.FileHandler.UploadListener
import com.zalbevel.emulator.helpers.FileUploader
import com.zalbevel.emulator.helpers.FtpTransfer

/**
 * Mode 0x00 uploads over FTP; any other mode uses FileUploader. listeners is optional, and
 * socketFD is passed to the callbacks unchanged.
 */
class FtpUploadTask(val param: FileParams, val listeners: UploadListener?, val socketFD: Int?, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0x00 -> {
                val ftpTransfer = FtpTransfer(param.host,  param.user, param.password, param.port)
                if (FtpTransfer.login(ftpTransfer)) {
                    try {
                        // A null result means success. Otherwise the failure text comes from the
                        // FTP client's last reply code and string.
                        val error3 = FtpTransfer.upload(ftpTransfer, param.source!!, param.destination!!, param.id, param.createDirs)
                        if (error3 == null) {
                            if (listeners != null) {
                                listeners!!.onSuccess(param.id, socketFD)
                            }
                        } else {
                            if (listeners != null) {
                                // lastError is static and grows with each failure. It is set to ""
                                // first so that appending does not start with "null".
                                if (FtpTransfer.lastError == null) {
                                    FtpTransfer.lastError = ""
                                }
                                val error = StringBuilder()
                                error.append("Unable to upload file: ")
                                error.append(ftpTransfer.ftpClient!!.replyCode)
                                error.append(": ")
                                error.append(ftpTransfer.ftpClient!!.replyString.trim { it <= ' ' })
                                val error2 = error.toString()
                                FtpTransfer.lastError = FtpTransfer.lastError + error2
                                listeners!!.onFailure(param.id, error2, socketFD)
                            }
                        }
                    } finally {
                        // Disconnects even when the upload or a listener throws.
                        FtpTransfer.disconnect(ftpTransfer)
                    }
                } else {
                    if (listeners != null) {
                        val error = StringBuilder()
                        error.append("Unable to connect to FTP server!")
                        error.append(ftpTransfer.ftpClient!!.replyCode)
                        error.append(": ")
                        error.append(ftpTransfer.ftpClient!!.replyString.trim { it <= ' ' })
                        listeners!!.onFailure(param.id, error.toString(), socketFD)
                    }
                    // Disconnects only after the reply above is read, since disconnecting clears it.
                    FtpTransfer.disconnect(ftpTransfer)
                }
            }
            // Shares FileUploader's lock, so a synchronous upload can't clear or read this one's error.
            else -> synchronized(FileUploader) {
                // Clears the error first, so an error left by an earlier upload is not reported as
                // this one's.
                FileUploader.lastError = null
                try {
                    val uploadThread = FileUploader.UploadThread(param)
                    uploadThread.start()
                    uploadThread.join()
                } catch (e: Throwable) {
                    Logger2.logThrowable(e)
                }
                if (FileUploader.lastError == null) {
                    if (listeners != null) {
                        listeners!!.onSuccess(param.id, socketFD)
                    }
                } else {
                    if (listeners != null) {
                        val error = "Unable to upload file: " + FileUploader.lastError
                        FileUploader.lastError = if (FileUploader.lastError == null) error else FileUploader.lastError.toString() + ". " + error
                        listeners.onFailure(param.id, error, socketFD)
                    }
                }
            }
        }
    }
}
