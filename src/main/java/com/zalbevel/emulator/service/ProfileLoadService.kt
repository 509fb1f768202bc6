/*
 * Loads a configuration profile on an AsyncTask thread and announces it to the UI through a sticky
 * EventBus event. onPreExecute creates the pending event. doInBackground then runs these steps in
 * order: unload any current profile, load the new one by name through ZalbeVelApi, and copy its
 * configuration properties into the Profile object. It then reads the profile's _tnx_log.jcf and
 * may rebuild the rotating WiFi logger. onPostExecute posts the event at once, or hands it to a
 * delayed ProfileLoadTask poll while an SDK scanner is not yet alive. The service's profile,
 * wifiLogger, beepPlayer, handler and pendingProfileEvent are shared across these steps.
 */
package com.zalbevel.emulator.service

import org.greenrobot.eventbus.EventBus
import android.annotation.SuppressLint
import android.os.AsyncTask
import android.text.TextUtils

import app.logging.LogRotator

import logging.Logger2

import com.google.gson.Gson
import com.daltevio.library.json.zalbevel.log.LogMain
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.configuration.Profile
import com.zalbevel.emulator.events.UIEventProfileLoaded

import java.io.File
import java.io.FileReader
import java.util.Locale

/**
 * Declared open so it can be subclassed; the profile loading itself lives in the inner task.
 */
open class ProfileLoadService : EmulatorService() {
  /**
   * Shared between the task's UI-thread callbacks and the ProfileLoadTask poll; null means no load
   * result is waiting to be posted.
   */
  @JvmField var pendingProfileEvent: UIEventProfileLoaded? = null

  /**
   * Inner, so it reads and writes the service's state directly; doInBackground runs off the main
   * thread, onPreExecute and onPostExecute run on it.
   */
  @SuppressLint("StaticFieldLeak")
  inner class LoadProfileTask : AsyncTask<Profile?, Void?, Int>() {
    /**
     * Exposes the enclosing service to whatever holds this task, such as the ProfileLoadTask
     * created in onPostExecute.
     */
    @JvmField val service = this@ProfileLoadService

    override fun onPreExecute() {
      super.onPreExecute()
      // A fresh event is created on the main thread before any work starts, so onPostExecute
      // always has one unless onCreate or onDestroy cleared it meanwhile.
      pendingProfileEvent = UIEventProfileLoaded()
    }

    /**
     * Returns RETURN_OK or RETURN_PROFILE_LOAD_ERROR; only profiles[0] is used.
     */
    override fun doInBackground(vararg profiles: Profile?): Int {
      Logger2.debug("ZalbeVelServiceLoadProfile", "doInBackground(): start")
      // Reads the profile left from an earlier load, before it is overwritten below.
      if (profile != null) {
        Logger2.debug("ZalbeVelServiceLoadProfile", "profiles: doInBackground(): unloadProfile")
        ZalbeVelApi.unloadProfile()
      }

      // begin timer Load Profile
      val ts = System.currentTimeMillis()
      // A null argument leaves profile null, so the let block is skipped and the method reaches
      // the error return at the end.
      profile = profiles[0]
      profile?.let {
        try {
          val name = it.name.also { n ->
            Logger2.debug("ZalbeVelServiceLoadProfile", "profiles: doInBackground(): Load Profile: $n")
          }
          // A false result from the API stops the load before any property is copied.
          if (!ZalbeVelApi.loadProfile(name)) {
            Logger2.debug("ZalbeVelServiceLoadProfile", "profiles: doInBackground(): RETURN_PROFILE_LOAD_ERROR, 2")
            return RETURN_PROFILE_LOAD_ERROR
          }
          Logger2.debug("ZalbeVelServiceLoadProfile", "profiles: doInBackground(): time to load profile: " + (System.currentTimeMillis() - ts))

          // Every property below is read with 200 as the first argument and copied into the
          // Profile in turn.
          it.setPrinterOn(ZalbeVelApi.getConfigPropBoolean(200, "Printer.On"))
          it.setPrinterUnpairAll(ZalbeVelApi.getConfigPropBoolean(200, "Printer.Bluetooth.UnpairAll"))
          it.printerType = ZalbeVelApi.getConfigPropInteger(200, "Printer.ConnectionType")
          it.isSDKScannerAvailable = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.Sdk.On")
          it.setBluetoothSPPOn(ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothSPP.On"))
          it.startupProcess = ZalbeVelApi.getConfigPropString(200, "General.AutoSelectProcess")
          it.setWiFiSignal(ZalbeVelApi.getConfigPropInteger(200, "Display.UserInterface.Indicators.WiFiSignal"))
          it.setGprsSignal(ZalbeVelApi.getConfigPropBoolean(200, "Display.UserInterface.Indicators.GPRSSignal"))
          it.setBatteryLevel(ZalbeVelApi.getConfigPropInteger(200, "Display.UserInterface.Indicators.BatteryLevel"))
          it.isBtHeadset = ZalbeVelApi.getConfigPropBoolean(200, "Display.UserInterface.Indicators.BTHeadset")
          it.isBtScannerSPP = ZalbeVelApi.getConfigPropBoolean(200, "Display.UserInterface.Indicators.BTScannerSPP")
          it.setShowIconVolume(ZalbeVelApi.getConfigPropBoolean(200, "Display.UserInterface.Indicators.Volume"))
          it.setTaskBar(ZalbeVelApi.getConfigPropBoolean(200, "Display.UserInterface.TaskBar"))
          it.setCommandBar(ZalbeVelApi.getConfigPropBoolean(200, "Display.UserInterface.CommandBar"))
          ZalbeVelApi.getConfigPropBoolean(200, "Display.UserInterface.Indicators.Keyboard").let { b ->
            it.enableShowIconKeyboard()
          }
          it.applyOrientation(ZalbeVelApi.getConfigPropInteger(200, "Display.UserInterface.Orientation"))
          it.printerBTKeepOpenTime = ZalbeVelApi.getConfigPropInteger(200, "Printer.Bluetooth.KeepPortOpen")
          it.printerBTTimeout = ZalbeVelApi.getConfigPropInteger(200, "Printer.Bluetooth.Timeout")
          it.printerBTFilter = ZalbeVelApi.getConfigPropString(200, "Printer.Bluetooth.Filter")
          it.printerBTPIN = ZalbeVelApi.getConfigPropString(200, "Printer.Bluetooth.PIN")
          it.isAskPrintAgain = ZalbeVelApi.getConfigPropBoolean(200, "Printer.AskPrintAgain")

          it.isPrinterUSBAutoConnect = ZalbeVelApi.getConfigPropBoolean(200, "Printer.USB.AutoConnect")
          it.printerUSBFilter = ZalbeVelApi.getConfigPropString(200, "Printer.USB.Filter")
          it.printerUSBDeviceClass = ZalbeVelApi.getConfigPropInteger(200, "Printer.USB.DeviceClass")
          it.printerUSBVendorID = ZalbeVelApi.getConfigPropInteger(200, "Printer.USB.VendorID")

          it.displayOff = ZalbeVelApi.getConfigPropInteger(200, "Display.DisplayOff")
          it.brightnessTime = ZalbeVelApi.getConfigPropInteger(200, "Display.BrightnessTime")
          it.brightnessLevel = ZalbeVelApi.getConfigPropInteger(200, "Display.BrightnessLevel")
          it.isCPUAlwaysOn = ZalbeVelApi.getConfigPropBoolean(200, "General.CPUAlwaysOn")
          it.isHIDScannerAvailable = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothHID.On")
          it.setHIDBTFilter(ZalbeVelApi.getConfigPropString(200, "Scanner.BluetoothHID.Filter"))
          it.isHIDDeviceMajor = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothHID.UseDeviceMajor")
          it.isHIDSPPUnpairAll = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothHID.UnpairAll")
          it.scannerBTFilter = ZalbeVelApi.getConfigPropString(200, "Scanner.BluetoothSPP.Filter")
          it.terminators = ZalbeVelApi.getConfigPropString(200, "Scanner.BluetoothSPP.Terminators")
          it.terminatorWait = ZalbeVelApi.getConfigPropInteger(200, "Scanner.BluetoothSPP.TerminatorWait")
          it.isScannerDiscoveryOn = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothSPP.DiscoveryOn")
          it.isScannerDeviceMajor = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothSPP.UseDeviceMajor")
          it.isPrinterDeviceMajor = ZalbeVelApi.getConfigPropBoolean(200, "Printer.Bluetooth.UseDeviceMajor")
          it.scannerBTPIN = ZalbeVelApi.getConfigPropString(200, "Scanner.BluetoothSPP.PIN")
          it.scannerBTTimeout = ZalbeVelApi.getConfigPropInteger(200, "Scanner.BluetoothSPP.Timeout")
          it.scannerBarcodeType = ZalbeVelApi.getConfigPropString(200, "Scanner.BluetoothSPP.BarcodeType")
          it.isShowUnpairBarcode = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothSPP.ShowUnpairBarcode")
          it.scannerScannerType = ZalbeVelApi.getConfigPropInteger(200, "Scanner.BluetoothSPP.ScannerType")
          it.isKeySound = ZalbeVelApi.getConfigPropBoolean(200, "Keyboard.KeyClick.Sound")
          it.keySoundFile = ZalbeVelApi.getConfigPropString(200, "Keyboard.KeyClick.SoundFile")
          it.isKeyVibrate = ZalbeVelApi.getConfigPropBoolean(200, "Keyboard.KeyClick.Vibrate")
          it.isScannerSPPUnpairAll = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.BluetoothSPP.UnpairAll")
          it.keyVibrateDuration = ZalbeVelApi.getConfigPropInteger(200, "Keyboard.KeyClick.VibrateDuration")
          it.scannerIntentAction = ZalbeVelApi.getConfigPropString(200, "Scanner.IntentScanner.Action")
          it.scannerIntentExtra = ZalbeVelApi.getConfigPropString(200, "Scanner.IntentScanner.Extra")
          it.setScannerIntentCodeType(ZalbeVelApi.getConfigPropString(200, "Scanner.IntentScanner.CodeType"))
          it.scannerIntentCategory = ZalbeVelApi.getConfigPropString(200, "Scanner.IntentScanner.Category")
          it.isScannerIntentHasCategory = ZalbeVelApi.getConfigPropBoolean(200, "Scanner.IntentScanner.HasCategory")
          it.isBeaconOn = ZalbeVelApi.getConfigPropBoolean(200, "Beacon.On")
          // The beacon package is only read when beacons are enabled, so it keeps its previous
          // value otherwise.
          if (it.isBeaconOn) {
            it.setBeaconPackage(ZalbeVelApi.getConfigPropString(200, "Beacon.Package"))
          }
          // The key-click sound is passed to the beep player with 3 as its first argument, and
          // only when the file name is non-empty and a player exists.
          var snd = it.keySoundFile
          if (snd.isNotEmpty()) {
            snd = it.keySoundFile
            if (beepPlayer != null && snd.isNotEmpty()) {
              beepPlayer?.loadBeepFile(3, snd)
            }
          }
          // Forced off regardless of configuration.
          it.isShowIconVocalEngine = false
          fifoScanManager.enabled = it.profileMain.scanner.fifoScan
        } catch (e: Exception) {
          LoggerService.logError("ZalbeVelServiceLoadProfile", "profiles:errors: doInBackground(): Exception, RETURN_PROFILE_LOAD_ERROR")
          LoggerService.logException("ZalbeVelServiceLoadProfile", e)
          return RETURN_PROFILE_LOAD_ERROR
        }

        // Logger reset
        val logMain = try {
          val gson = Gson()
          // The log configuration is the JSON file _tnx_log.jcf in the profile's directory.
          FileReader("${it.path}/_tnx_log.jcf").use { r -> gson.fromJson(r, LogMain::class.java) }
        } catch (e: Exception) {
          LoggerService.logException("LogCheck", e)
          // A missing or unreadable log file still counts as a successful profile load.
          return RETURN_OK
        }
        // The WiFi log turns on only when logging is on, a preset name is set, a preset list
        // exists, a preset's label matches case-insensitively (preset "Debug" matches label
        // "DEBUG"), and its wifi section exists and is on.
        val logOn = if (logMain.on && !TextUtils.isEmpty(logMain.preset) && logMain.presets != null) {
          val logPresetName = logMain.preset.lowercase(Locale.getDefault())
          val preset = logMain.presets.find { it.label.lowercase(Locale.getDefault()) == logPresetName }
          if (preset != null) {
            if (preset.informations.wifi != null && preset.informations.wifi.on) {
              if (TextUtils.isEmpty(preset.informations.wifi.file.path)) {
                // Default path; the :PROFILE_DIR: token is replaced with the profile directory
                // below, and this change stays in the in-memory preset.
                preset.informations.wifi.file.path = ":PROFILE_DIR:/WiFiLog.txt"
              }
              // A size limit below 1 becomes 1024; a limit of 0 thus gives 1024 * 1024 / 2 =
              // 524288 as the first LogRotatorParams argument.
              val fileLimit: Int = preset.informations.wifi.file.sizeLimit.let { sz ->
                if (sz < 1) 1024 else sz
              }

              // The old handler is flushed and closed before a new logger replaces it, so the old
              // file is not left open.
              wifiLogger?.fileHandler?.let {
                it.flush()
                it.close()
                wifiLogger?.fileHandler = null
              }

              val fileFullPath = preset.informations.wifi.file.path.replace(":PROFILE_DIR:", it.path)

              preset.informations.wifi.file.path.let { path ->
                val f = File(fileFullPath)
                // An existing log file is deleted, so each profile load starts a new log.
                if (f.exists()) {
                  f.delete()
                }
                val tail = f.name
                // Inserts a %g placeholder before each ".txt", e.g. WiFiLog.txt becomes
                // WiFiLog.%g.txt; names without ".txt" are used unchanged.
                val filePattern = if (tail.contains(".txt")) {
                  tail.replace(".txt", ".%g.txt")
                } else {
                  tail
                }
                val dir = f.parent
                // A bare file name has no parent directory, so no new logger is created; the old
                // handler is already closed and logOn still ends up true.
                if (dir == null) {
                  LoggerService.logError("ZalbeVelServiceBase", "wifis:errors: file path error: $path")
                  return@let
                }
                // The rotator is given half of fileLimit * 1024, the directory and the pattern.
                wifiLogger = LogRotator(LogRotator.LogRotatorParams((fileLimit * 1024 / 2), dir, filePattern, false))
              }
              true
            } else false
          } else false
        } else false
        // Only a message at verbose level; a disabled log does not change the result.
        if (!logOn) LoggerService.logVerbose("ZalbeVelServiceLoadProfile", "wifis: log not activated in _tnx_Log.txt")
        return RETURN_OK
      }
      // Reached only when no profile was given.
      LoggerService.logError("ZalbeVelServiceLoadProfile", "profiles: doInBackground(): RETURN_PROFILE_LOAD_ERROR, 1")
      return RETURN_PROFILE_LOAD_ERROR
    }

    /**
     * An SDK scanner that is not yet alive delays the event. ProfileLoadTask waits for the scanner
     * response for up to 15 s, then the event is posted either way.
     */
    override fun onPostExecute(result: Int) {
      // Schedules the first scanner check 500 ms from now, passing this task and the absolute
      // deadline.
      fun postSDKEvent(deadline: Long) {
        handler.postDelayed(ProfileLoadTask(this@LoadProfileTask, deadline), 500)
      }
      Logger2.trace("ZalbeVelServiceLoadProfile", "profiles: onPostExecute(): load profile: $result")
      pendingProfileEvent?.let {
        when {
          // A failed load stores its error code in the event and is posted at once, without
          // waiting for a scanner.
          result != RETURN_OK -> it.result = result
          it.isScannerSDKAvailable -> when {
            it.isScannerAlive -> {}
            else -> {
              // SDK scanner loaded -> is the scanner alive?
              // This path returns before pendingProfileEvent is cleared; the poll posts and
              // clears it.
              postSDKEvent(System.currentTimeMillis() + 15000L)
              return
            }
          }
        }
        // Posted sticky, so subscribers that register later still receive the last loaded profile.
        EventBus.getDefault().postSticky(it)
        // Cleared after posting so a later call cannot post the same event twice.
        pendingProfileEvent = null
        return
      }
      // Reached only when no pending event exists, e.g. after onDestroy cleared it.
      LoggerService.logWarning("ZalbeVelServiceLoadProfile", "profiles: load profile: empty event")
    }
  }

  companion object {
    /**
     * Result codes of doInBackground; the error code is also what gets stored in the event's
     * result.
     */
    private const val RETURN_OK = 0
    private const val RETURN_PROFILE_LOAD_ERROR = 3
  }

  override fun onCreate() {
    super.onCreate()
    // Starts with no pending event, so a result from an earlier instance is never posted.
    pendingProfileEvent = null
  }

  override fun onDestroy() {
    // Cleared before super.onDestroy so that a task still running finds no event and only logs a
    // warning.
    pendingProfileEvent = null
    super.onDestroy()
  }
}
