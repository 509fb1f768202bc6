package tasks

import app.dialogs.ZalbeVelUtil
import com.google.gson.Gson
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.helpers.FileHandler
import com.zalbevel.emulator.helpers.FileUploader
import com.zalbevel.emulator.helpers.FtpTransfer
import com.zalbevel.emulator.service.ZalbeVelService

/**
 * Runs on the API worker thread. The net form carries a file-transfer request from the engine
 * (FileParams JSON; type 0 waits for the result, any other type answers later through
 * sendFileAsyncResult); the beep form plays a named beep through the beep listener.
 */
class NetEventTask private constructor(
    val api: ZalbeVelApi,
    val scheme: Int,
    val type: Int,
    val netFile: String?,
    val beepName: String?,
    val isBeep: Boolean
) : Runnable {

    constructor(api: ZalbeVelApi, scheme: Int, type: Int, netFile: String?) :
        this(api, scheme, type, netFile, null, false)

    constructor(api: ZalbeVelApi, beepName: String?, loop: Int, volume: Int) :
        this(api, loop, volume, null, beepName, true)

    override fun run() {
        if (isBeep) {
            api.beepListener?.onPlayBeep(beepName, scheme, type)
            return
        }
        val params = runCatching { Gson().fromJson(netFile, FileHandler.FileParams::class.java) }
            .getOrNull()
        if (params == null || !FileHandler.validateParams(params)) {
            LoggerService.logError("NetEventTask", "file_transfer: bad params: $netFile")
            if (type == 0) api.netFileSyncResult("bad params") else api.sendFileAsyncResult(params?.id, "bad params")
            return
        }
        // a file of the app's folder is named as the configuration names one ("$/...")
        params.source = ZalbeVelUtil.resolvePath(params.source)
        if (type == 0) {
            val ok = when (params.protocol) {
                "FTP" -> FtpTransfer.Uploader.uploadFile(params)
                else -> FileUploader.uploadFile(params)
            }
            api.netFileSyncResult(if (ok) null else "transfer failed")
        } else {
            val listener = ZalbeVelService.instance?.profileEventManager?.fileCallback
            val started = when (params.protocol) {
                "FTP" -> FtpTransfer.Uploader.uploadFileAsync(params, listener, scheme)
                else -> FileUploader.uploadFileAsync(params, listener, scheme)
            }
            if (!started) api.sendFileAsyncResult(params.id, "transfer failed")
        }
    }
}
