/*
 * Bridge object whose @JavascriptInterface methods page script in the terminal WebView can call,
 * and which Android runs on the WebView's background bridge thread rather than the UI thread.
 * Calls that send input or change state (ASR, barcode, keys, text, global variable writes,
 * messages) first pass isAllowedToExecute, which refuses them while the configuration reports
 * input as blocked. Global variable reads, file transfers, remote display control and the
 * page-load callbacks skip that check. Each file send builds a new FileTransferUseCase: the
 * synchronous path gets no WebView, and the asynchronous one gets the WebView and the session id.
 * pageLoaded and attributesSet feed the widget event flow through a WebView flag and an EventBus
 * event.
 */
package com.zalbevel.emulator.terminal_window.webview_window

import android.webkit.JavascriptInterface
import app.remotedisplay.RemoteDisplay
import app.ui.CustomWebView
import com.google.gson.Gson
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.events.UIEventJSAttribSet
import com.zalbevel.emulator.events.UIEventShowMessage
import com.zalbevel.emulator.helpers.FileHandler
import com.zalbevel.emulator.service.ZalbeVelService
import config.ConfigurationManager
import config.ProcessSession
import filetransfer.FileTransferUseCase
import logging.Logger2
import kotlin.math.min
import org.greenrobot.eventbus.EventBus

class JSFunctions(webView: CustomWebView?, service: ZalbeVelService, process: ProcessSession) {

  /**
   * Holds the WebView in the Terminal Window.
   */
  val webView: CustomWebView?

  /**
   * Holds the ZalbeVel service class for this terminal instance.
   */
  val service: ZalbeVelService
  /**
   * Session whose sessionId tags asynchronous transfers and whose name is logged when a remote
   * display is requested.
   */
  val process: ProcessSession

  /**
   * Singleton read by isAllowedToExecute on every gated call.
   */
  val config: ConfigurationManager

  /**
   * The ZalbeVelApi instance.
   */
  val zalbeVelApi: ZalbeVelApi

  /**
   * The configuration and API are singletons, so every JSFunctions instance shares the same two
   * objects.
   */
  init {
    this.webView = webView
    this.service = service
    this.process = process
    config = ConfigurationManager.getInstance()
    zalbeVelApi = ZalbeVelApi.getInstance()
  }

  companion object {
    const val JAVASCRIPT_OBJECT_NAME = "zalbevel"

    /**
     * Prefix added to every log line this bridge writes.
     */
    const val LOG_JS = "scripts:javascript: "
  }

  /**
   * Checks whether the input is blocked (e.g. taking a picture).
   *
   * @return A boolean indicating whether the command may be executed.
   */
  val isAllowedToExecute: Boolean
    get() {
      // A warning is logged for each refused call, so a burst of script calls while input is
      // blocked produces one warning per call.
      if (config.isInputBlocked()) {
        LoggerService.logWarning("JSFunctions", LOG_JS + "Taking picture, canceling JavaScript command")
        return false
      }
      return true
    }

  @JavascriptInterface
  fun receiveFile(
    protocol: String?,
    host: String?,
    user: String?,
    password: String?,
    source: String?,
    destination: String?
  ): Boolean {
    LoggerService.logWarning("JSFunctions", LOG_JS + "receiveFile(): TO BE IMPLEMENTED")
    return false
  }

  @JavascriptInterface
  fun sendFile(path: String?): Boolean {
    // Only the first 21 characters of the path are logged; a 50-character argument logs its first
    // 21 then "...", and null logs "null...".
    Logger2.info(
      "JSFunctions",
      LOG_JS + "sendFile(): " + (if (path != null) path.substring(0, min(path.length, 21)) else null) + "..."
    )

    // Synchronous transfer: it passes no WebView and -1 instead of the session id, and returns
    // transferFile's result directly.
    val fileTransferUseCase = FileTransferUseCase(null, -1)
    return fileTransferUseCase.transferFile(path, false)
  }

  @JavascriptInterface
  fun sendFileAsync(path: String?): Boolean {
    Logger2.info(
      "JSFunctions",
      LOG_JS + "sendFileAsync(): " + (if (path != null) path.substring(0, min(path.length, 21)) else null) + "..."
    )
    // Asynchronous transfer: it hands over the WebView and this session's id, and returns whatever
    // transferFile reports when it is called.
    val fileTransferUseCase = FileTransferUseCase(webView, process
      .sessionId)

    return fileTransferUseCase.transferFile(path, true)
  }

  /**
   * The injected script's call once the document is ready: the widget events queued behind the page load may run.
   */
  @JavascriptInterface
  fun pageLoaded() {
    Logger2.info("JSFunctions", LOG_JS + "pageLoaded()")
    // When no WebView was supplied, the call is a no-op.
    webView?.setLastPageLoaded(true)
  }

  /**
   * The injected script's call after a SET_ATTRIBUTES batch: the widget event queue goes on.
   */
  @JavascriptInterface
  fun attributesSet() {
    Logger2.info("JSFunctions", LOG_JS + "attributesSet()")
    EventBus.getDefault().post(UIEventJSAttribSet())
  }

  @JavascriptInterface
  fun startRemoteDisplay() {
    Logger2.info(
      "JSFunctions",
      LOG_JS + "startRemoteDisplay(): " + process.name
    )
    // The display is started only if none exists or the existing one has no listener, so repeated
    // calls during an active display do nothing.
    val remoteDisplay = service.remoteDisplay
    // Only start when no remote display is currently active
    if (remoteDisplay?.listener == null) {
      service.startRemoteDisplay(RemoteDisplay.RespondType.JAVASCRIPT)
    }
  }

  @JavascriptInterface
  fun stopRemoteDisplay() {
    Logger2.info("JSFunctions", LOG_JS + "stopRemoteDisplay()")
    service.stopRemoteDisplay()
  }

  @JavascriptInterface
  fun sendFile(
    protocol: String?,
    host: String?,
    user: String?,
    password: String?,
    source: String?,
    destination: String?
  ): Boolean {
    LoggerService.logWarning(
      "JSFunctions",
      LOG_JS + "sendFile(): (DEPRECATED FUNCTION - use with json parameter instead)"
    )
    // The six strings are packed into FileParams, validated, and forwarded as JSON to
    // sendFile(String?). If validation fails, null is forwarded instead of JSON, so the result
    // depends on how transferFile handles null.
    val fileParams = FileHandler.FileParams()
    fileParams.protocol = protocol
    fileParams.host = host
    fileParams.user = user
    fileParams.password = password
    fileParams.source = source
    fileParams.destination = destination
    val paramAreCorret = FileHandler.validateParams(fileParams)
    return sendFile(if (paramAreCorret) Gson().toJson(fileParams) else null)
  }

  @JavascriptInterface
  fun sendFileAsync(
    protocol: String?,
    id: String?,
    host: String?,
    user: String?,
    password: String?,
    source: String?,
    destination: String?
  ): Boolean {
    LoggerService.logWarning(
      "JSFunctions",
      LOG_JS + "sendFileAsync(): (DEPRECATED FUNCTION - use with json parameter instead)"
    )
    val fileParams = FileHandler.FileParams()
    fileParams.protocol = protocol
    fileParams.host = host
    fileParams.user = user
    fileParams.password = password
    fileParams.source = source
    fileParams.destination = destination
    val paramAreCorret = FileHandler.validateParams(fileParams)
    // Unlike the synchronous overload, invalid parameters return false here without any transfer
    // being attempted.
    return if (!paramAreCorret) {
      false
    } else {
      // A missing id is replaced by the literal "nullID" before serialization.
      fileParams.id = if (id != null) id else "nullID"
      sendFileAsync(Gson().toJson(fileParams))
    }
  }

  @JavascriptInterface
  fun getGlobalVarBoolean(type: String, name: String): Boolean {
    // Reads are not gated, so scripts can still query variables while input is blocked.
    val returnValue = zalbeVelApi
      .getGlobalVarBool(type, name)
    Logger2.info(
      "JSFunctions",
      LOG_JS + "getGlobalVarBoolean(): " + type + " / " + name + " == " + returnValue
    )
    return returnValue
  }

  @JavascriptInterface
  fun getGlobalVarInt(type: String, name: String): Int {
    val returnValue = zalbeVelApi
      .getGlobalVarInt(type, name)

    Logger2.info(
      "JSFunctions",
      LOG_JS + "getGlobalVarInt(): " + type + " / " + name + " == " + returnValue
    )
    return returnValue
  }

  @JavascriptInterface
  fun getGlobalVarString(type: String, name: String): String? {
    val returnValue = zalbeVelApi.getGlobalVarStr(type, name)
    Logger2.info(
      "JSFunctions",
      LOG_JS + "getGlobalVarString(): " + type + " / " + name + " == " + returnValue
    )
    return returnValue
  }

  @JavascriptInterface
  fun getIPAddress(): String {
    Logger2.info("JSFunctions", LOG_JS + "getIPAddress()")

    // Returns element 1 of currentNames, or an empty string when that element is null.
    return zalbeVelApi.currentNames[1] ?: ""
  }

  @JavascriptInterface
  fun sendAsr(text: String, keyword: String?) {
    // A null keyword is passed to the API as an empty string.
    runIfAllowed(
      "sendAsr",
      "$text (keyword: $keyword)"
    ) { zalbeVelApi.sendAsr(text, keyword ?: "") }
  }

  @JavascriptInterface
  fun sendBarcode(symbology: Int, text: String) {
    runIfAllowed("sendBarcode", "$symbology --> $text") {
      zalbeVelApi.sendBarcode(symbology, text)
    }
  }

  @JavascriptInterface
  fun sendCharKey(keyCode: Int) {
    runIfAllowed("sendCharKey", keyCode.toString()) { zalbeVelApi.sendCharKeyDown(keyCode) }
  }

  @JavascriptInterface
  fun sendNonCharKey(keyCode: Int) {
    runIfAllowed(
      "sendNonCharKey",
      keyCode.toString()
    ) { zalbeVelApi.sendNonCharKeyDown(keyCode) }
  }

  @JavascriptInterface
  fun sendText(text: String) {
    runIfAllowed("sendText", text) { zalbeVelApi.sendText(text) }
  }

  @JavascriptInterface
  fun setGlobalVarBoolean(type: String, name: String, value: Boolean) {
    // Writes go through runIfAllowed, so they are dropped silently, apart from the warning, while
    // input is blocked.
    runIfAllowed("setGlobalVarBoolean", "$type / $name / $value") {
      zalbeVelApi
        .setGlobalVarBool(type, name, value)
    }
  }

  @JavascriptInterface
  fun setGlobalVarInt(type: String, name: String, value: Int) {
    runIfAllowed("setGlobalVarInt", "$type / $name / $value") {
      zalbeVelApi
        .setGlobalVarInt(type, name, value)
    }
  }

  @JavascriptInterface
  fun setGlobalVarString(type: String, name: String, value: String) {
    runIfAllowed("setGlobalVarString", "$type / $name / $value") {
      zalbeVelApi.setGlobalVarStr(type, name, value)
    }
  }

  @JavascriptInterface
  fun showMessage(message: String?, duration: Int, position: Int, animation: Int) {
    // Gated like runIfAllowed but logs nothing on success, so only refusals leave a log entry.
    if (isAllowedToExecute) {
      EventBus.getDefault()
        .post(UIEventShowMessage(message, duration, position, animation))
    }
  }

  /**
   * Logs the JavaScript call and runs the job only if execution is currently allowed.
   */
  fun runIfAllowed(name: String, details: String, jobToRun: () -> Unit) {
    // The call is logged at debug level before the check, so a refused call leaves this line plus
    // the warning from isAllowedToExecute.
    Logger2.debug(
      "JSFunctions",
      LOG_JS + "$name(): $details"
    )
    if (isAllowedToExecute) {
      jobToRun()
    }
  }
}
