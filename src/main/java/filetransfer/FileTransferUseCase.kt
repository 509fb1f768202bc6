/*
 * Parses a JSON parameter string into upload settings and starts an FTP or SFTP upload, either
 * blocking or with a listener. Async uploads receive this instance's WebView tag and the shared
 * callback object. The callback hands each result back with a tag. A result is forwarded only when
 * that tag matches webViewTag: it becomes a sendFileCallBack JavaScript call, posted on the
 * EventBus under eventId. Results with any other tag are logged and dropped.
 */
package filetransfer

import android.webkit.WebView
import com.google.gson.Gson
import com.obvitro.common.LoggerService
import com.zalbevel.emulator.events.UIEventWebViewEvent
import com.zalbevel.emulator.helpers.FileHandler
import com.zalbevel.emulator.helpers.FileUploader
import com.zalbevel.emulator.helpers.FtpTransfer
import org.greenrobot.eventbus.EventBus

/** Transfer files via FTP/SFTP and notify WebView with status via event bus/callbacks. */
class FileTransferUseCase(
    webView: WebView?,
    val eventId: Int
) {

    // -1 when there is no WebView or it carries no tag
    val webViewTag: Int = if (webView?.tag == null) -1 else webView.tag as Int

    /**
     * Returns false for blank input, JSON that fails to parse, parameters rejected by
     * validateParams, or a protocol other than exactly "FTP" or "SFTP" (the match is
     * case-sensitive). Otherwise it returns the chosen uploader's result.
     */
    fun transferFile(parameters: String?, isAsync: Boolean): Boolean {
        if (parameters.isNullOrBlank()) {
            LoggerService.logError("FileTransferUseCase", "errors: FileTransfer(): NULL parameter, ERROR")
            return false
        }

        // takeIf turns a failed validation into null, so a thrown exception and invalid settings
        // both reach getOrNull() as null and return false.
        val fileParams = runCatching {
            Gson().fromJson(parameters, FileHandler.FileParams::class.java).takeIf(FileHandler::validateParams)
        }.onFailure { e ->
            LoggerService.logError("FileHandler", "errors:file_transfer: getFileParams(): $parameters")
            LoggerService.logError("FileHandler", "errors:file_transfer: getFileParams(): bad params: ${e.message}")
            LoggerService.logException("FileHandler", e)
        }.getOrNull() ?: return false

        // Only the async branches receive callback and webViewTag, so the sync path never triggers
        // the JavaScript callback from this class.
        return when (fileParams.protocol) {
            "FTP" -> if (isAsync) FtpTransfer.Uploader.uploadFileAsync(fileParams, callback, webViewTag)
            else FtpTransfer.Uploader.uploadFile(fileParams)
            "SFTP" -> if (isAsync) FileUploader.uploadFileAsync(fileParams, callback, webViewTag)
            else FileUploader.uploadFile(fileParams)
            else -> false
        }
    }

    // Quoted JavaScript string literal holding the given value as text
    private fun jsStringLiteral(value: String?): String = Gson().toJson(value.toString())

    // Callbacks are only forwarded when they belong to this use case's WebView
    private fun checkWebView(fileId: String?, methodName: String, tag: Int?): Boolean {
        val tagStr = tag.toString()
        LoggerService.logWarning("FileTransferUseCase", "scripts:javascript: $methodName(): `$fileId` --> $tagStr/$webViewTag")
        // A null tag never matches, even when webViewTag is -1 because there is no WebView.
        if (tag != null && webViewTag == tag) return true

        LoggerService.logWarning("FileTransferUseCase", "scripts:javascript: warnings: $methodName(): wrong WebView id")
        return false
    }

    val callback = object : FileHandler.UploadListener {
        override fun onSuccess(fileId: String?, tag: Int?) {
            if (checkWebView(fileId, "onUploadSuccess", tag)) {
                // A null fileId becomes the quoted text "null", since toString() runs before Gson
                // encodes it.
                val js = "sendFileCallBack(${jsStringLiteral(fileId)}, null);"
                EventBus.getDefault().post(
                    UIEventWebViewEvent(eventId, js, null, true, false)
                )
            }
        }

        override fun onFailure(fileId: String?, error: String?, tag: Int?) {
            if (checkWebView(fileId, "onUploadFailure", tag)) {
                // Keep the message inside a valid JavaScript string literal
                val message = error?.replace("\\", "\\\\")?.replace("\"", "'")
                    ?.replace("\n", "\\n")?.replace("\r", "\\r") ?: ""
                // A null error yields an empty message. For example, the text say "hi" becomes say
                // 'hi', and a line break becomes the two characters \n.
                val js = "sendFileCallBack(${jsStringLiteral(fileId)}, \"$message\");"
                EventBus.getDefault().post(
                    UIEventWebViewEvent(eventId, js, null, true, false)
                )
            } else {
                // Rejected failures are still logged, so an error meant for another WebView is not
                // lost silently.
                error?.let { LoggerService.logError("FileTransferUseCase", "scripts:javascript: errors: onUploadFailure(): $it") }
            }
        }
    }
}
