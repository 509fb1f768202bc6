/*
 * Runs the splash stage of start-up: it fades in the splash view and launches a script loader,
 * then, once Bluetooth state is known, removes stored pairings, copies managed-configuration
 * restrictions into the application settings, records versions of related installed packages and
 * schedules the next start-up step. initialize() must run before onBluetoothEnabled(), because it
 * creates the LazyBT instance used there. showLicenseSplash() stamps baseInitStartTime, and
 * onBluetoothEnabled() later uses it to keep the splash on screen for at least 1111 ms. When any
 * restriction changes a setting, the settings are saved to a file and start-up is re-run through
 * StartupTask instead of continuing to the package scan.
 */
package com.zalbevel.emulator

import android.content.Context
import android.content.RestrictionsManager
import android.os.Build
import android.util.Log
import android.view.animation.AlphaAnimation
import app.dialogs.ZalbeVelUtil
import com.google.gson.GsonBuilder
import com.obvitro.common.LoggerService
import com.obvitro.common.kotlin.common.CmnFiles
import com.zalbevel.emulator.kotlin.LogRotatorHelper
import config.ConfigurationManager
import fr.daltevio.libraries.bluetooth.LazyBT
import logging.Logger2
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Arrays

class SplashScreen : SplashScreenBase() {
  /**
   * Assigned in initialize(); reading it earlier throws UninitializedPropertyAccessException,
   * which onBluetoothEnabled() would hit when it unbonds devices.
   */
  lateinit var bluetooth: LazyBT
  /**
   * Wall-clock time in ms when showLicenseSplash() ran; it stays 0 until then, in which case the
   * elapsed time computed in onBluetoothEnabled() is huge and the extra splash delay becomes 0.
   */
  @JvmField
  var baseInitStartTime = 0L

  /**
   * Created with the screen but started only from the loader listener's onSuccess(); a Thread can
   * be started once, so a second success on the same screen would throw
   * IllegalThreadStateException.
   */
  @JvmField
  val jsLoaderThread = Thread(SplashStartupTask(this, 0))
  /**
   * A getter, so each use reads ConfigurationManager.instance afresh rather than a value captured
   * at construction.
   */
  private val appSettings get() = ConfigurationManager.instance

  /**
   * Continues start-up once Bluetooth state is known. Either it applies changed restrictions,
   * saves the settings, re-runs StartupTask and returns early, or it scans installed packages and
   * posts SplashStartupTask with 2 after the remaining splash time. It also stops early with
   * finish() when shouldTerminate() reports a back press or shutdown.
   */
  fun onBluetoothEnabled(bluetoothReady: Boolean) {
    // Check if not keeping pairing on startup setting.
    Log.v("SplashScreen", "splash: bluetoothEnabled(): $bluetoothReady")
    // Pairings are removed only when Bluetooth is ready and the keep-pairing setting is off; with
    // that setting on, existing bonds survive start-up.
    if (bluetoothReady && !appSettings.bluetoothKeepPairingOnStartup) {
      // Unbond all bonded devices:
      for (bluetoothDevice in bluetooth.getBondedBluetoothDeviceList()) {
        LazyBT.removeBond(bluetoothDevice)
        log(LogRotatorHelper.LogType.WARNING, "Bluetooth removed bond to device: " + bluetoothDevice.address + " (" + bluetoothDevice.name + ")")
      }
    }

    // Management of Managed Configuration:
    Log.v("ManageRestrictions", "splash: checkForNewRestrictions()")
    // Restrictions come from the managed configuration; a null bundle skips the whole settings
    // block and goes straight to the kiosk and package steps.
    val restrictionsMng = getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager

    val appRes = restrictionsMng.getApplicationRestrictions()
    if (appRes != null) {
      // getBoolean yields false for a missing key, so the value is only acted on under the
      // containsKey check; an absent key leaves the log file as it is.
      val activateLog = appRes.getBoolean("misc.ACTIVATE_LOG")
      if (appRes.containsKey("misc.ACTIVATE_LOG")) {
        val logEmpty = File(CmnFiles.getCmnPath() + "log")
        // The file's presence is the switch itself: it is created or deleted only when its
        // presence differs from the restriction. For example, restriction true with no file
        // creates it, while true with the file present does nothing.
        if (logEmpty.exists() != activateLog) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: misc.ACTIVATE_LOG from \"" + logEmpty.exists() + "\" to \"" + activateLog + "\"")

          if (activateLog) {
            // Create log file:
            logEmpty.createNewFile()
          } else {
            // Remove log file:
            logEmpty.delete()
          }
        }
      }
      // Restrictions are written into this settings object in place; needReload records whether
      // any of them changed it.
      val app = ConfigurationManager.instance.applicationMain
      var newLanguage: String?
      newLanguage = appRes.getString("app.general.LANGUAGE")
      var needReload = false
      // A string restriction applies only when the key exists, the value is non-null and it
      // differs from the current setting, so repeating an unchanged value causes no reload.
      if (appRes.containsKey("app.general.LANGUAGE") && newLanguage != null && app.applicationGeneral.language != newLanguage) {
        Logger2.log("ManageRestrictions", "splash: Restriction changed: app.general.LANGUAGE from \"" + app.applicationGeneral.language + "\" to \"" + newLanguage + "\"")
        app.applicationGeneral.language = newLanguage
        needReload = true
      }

      // newLanguage is reused as the holder for each following string restriction, not only the
      // language.
      newLanguage = appRes.getString("app.general.AUTO_SELECT_PROFILE")
      if (appRes.containsKey("app.general.AUTO_SELECT_PROFILE") && newLanguage != null && app.applicationGeneral.autoSelectProfile != newLanguage) {
        Logger2.log("ManageRestrictions", "splash: Restriction changed: app.general.AUTO_SELECT_PROFILE from \"" + app.applicationGeneral.autoSelectProfile + "\" to \"" + newLanguage + "\"")
        app.applicationGeneral.autoSelectProfile = newLanguage
        needReload = true
      }

      // The same false-for-missing rule as misc.ACTIVATE_LOG applies: the value counts only when
      // the key is present.
      val exitOnLastHostClose = appRes.getBoolean("app.general.EXIT_ON_LAST_HOST_CLOSE")
      if (appRes.containsKey("app.general.EXIT_ON_LAST_HOST_CLOSE") && app.applicationGeneral.exitOnLastHostClose != exitOnLastHostClose) {
        Logger2.log("ManageRestrictions", "splash: Restriction changed: app.general.EXIT_ON_LAST_HOST_CLOSE from \"" + app.applicationGeneral.exitOnLastHostClose + "\" to \"" + exitOnLastHostClose + "\"")
        app.applicationGeneral.exitOnLastHostClose = exitOnLastHostClose
        needReload = true
      }

      newLanguage = appRes.getString("app.general.EXIT_PASSWORD")
      if (appRes.containsKey("app.general.EXIT_PASSWORD") && newLanguage != null && app.applicationGeneral.exitPassword != newLanguage) {
        // Both the old and new password values are masked in the log.
        Logger2.log("ManageRestrictions", "splash: Restriction changed: app.general.EXIT_PASSWORD from \"***\" to \"***\"")
        app.applicationGeneral.exitPassword = newLanguage
        needReload = true
      }

      newLanguage = appRes.getString("app.general.CONFIG_PASSWORD")
      if (appRes.containsKey("app.general.CONFIG_PASSWORD") && newLanguage != null && app.applicationGeneral.configPassword != newLanguage) {
        Logger2.log("ManageRestrictions", "splash: Restriction changed: app.general.CONFIG_PASSWORD from \"***\" to \"***\"")
        app.applicationGeneral.configPassword = newLanguage
        needReload = true
      }

      newLanguage = appRes.getString("app.ui.ORIENTATION")
      if (appRes.containsKey("app.ui.ORIENTATION") && newLanguage != null && app.applicationDisplay.applicationUserInterface.orientation != newLanguage) {
        Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.ORIENTATION from \"" + app.applicationDisplay.applicationUserInterface.orientation + "\" to \"" + newLanguage + "\"")
        app.applicationDisplay.applicationUserInterface.orientation = newLanguage
        needReload = true
      }

      // Boolean restrictions read the value only after containsKey succeeds, and each one that
      // differs from the stored flag is copied and marks a reload.
      if (appRes.containsKey("app.ui.TASK_BAR")) {
        val newStatus = appRes.getBoolean("app.ui.TASK_BAR")
        if (app.applicationDisplay.applicationUserInterface.taskBar != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.TASK_BAR from \"" + app.applicationDisplay.applicationUserInterface.taskBar + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.taskBar = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.ui.COMMAND_BAR")) {
        val newStatus = appRes.getBoolean("app.ui.COMMAND_BAR")
        if (app.applicationDisplay.applicationUserInterface.commandBar != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.COMMAND_BAR from \"" + app.applicationDisplay.applicationUserInterface.commandBar + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.commandBar = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.ui.NAVIGATION_BAR")) {
        val newStatus = appRes.getBoolean("app.ui.NAVIGATION_BAR")
        if (app.applicationDisplay.applicationUserInterface.navigationBar != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.NAVIGATION_BAR from \"" + app.applicationDisplay.applicationUserInterface.navigationBar + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.navigationBar = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.ui.HOME_BUTTON")) {
        val newStatus = appRes.getBoolean("app.ui.HOME_BUTTON")
        if (app.applicationDisplay.applicationUserInterface.homeButton != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.HOME_BUTTON from \"" + app.applicationDisplay.applicationUserInterface.homeButton + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.homeButton = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.ui.RECENT_BUTTON")) {
        val newStatus = appRes.getBoolean("app.ui.RECENT_BUTTON")
        if (app.applicationDisplay.applicationUserInterface.recentButton != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.RECENT_BUTTON from \"" + app.applicationDisplay.applicationUserInterface.recentButton + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.recentButton = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.ui.NOTIFICATION_PULL_DOWN")) {
        val newStatus = appRes.getBoolean("app.ui.NOTIFICATION_PULL_DOWN")
        if (app.applicationDisplay.applicationUserInterface.notificationPullDown != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.NOTIFICATION_PULL_DOWN from \"" + app.applicationDisplay.applicationUserInterface.notificationPullDown + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.notificationPullDown = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.ui.SPLIT_SCREEN_MODE")) {
        val newStatus = appRes.getBoolean("app.ui.SPLIT_SCREEN_MODE")
        if (app.applicationDisplay.applicationUserInterface.splitScreenMode != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.SPLIT_SCREEN_MODE from \"" + app.applicationDisplay.applicationUserInterface.splitScreenMode + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.splitScreenMode = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.ui.RESET_ON_BOOT")) {
        val newStatus = appRes.getBoolean("app.ui.RESET_ON_BOOT")
        if (app.applicationDisplay.applicationUserInterface.resetOnBoot != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.ui.RESET_ON_BOOT from \"" + app.applicationDisplay.applicationUserInterface.resetOnBoot + "\" to \"" + newStatus + "\"")
          app.applicationDisplay.applicationUserInterface.resetOnBoot = newStatus
          needReload = true
        }
      }

      // The Bluetooth flags follow the same pattern; the unbonding at the top of this method has
      // already run before KEEP_PAIRING_ON_STARTUP is read here.
      if (appRes.containsKey("app.bt.ON_AT_START")) {
        val newStatus = appRes.getBoolean("app.bt.ON_AT_START")
        if (app.applicationBluetooth.onAtStart != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.bt.ON_AT_START from \"" + app.applicationBluetooth.onAtStart + "\" to \"" + newStatus + "\"")
          app.applicationBluetooth.onAtStart = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.bt.OFF_AT_EXIT")) {
        val newStatus = appRes.getBoolean("app.bt.OFF_AT_EXIT")
        if (app.applicationBluetooth.offAtExit != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.bt.OFF_AT_EXIT from \"" + app.applicationBluetooth.offAtExit + "\" to \"" + newStatus + "\"")
          app.applicationBluetooth.offAtExit = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.bt.KEEP_PAIRING_ON_STARTUP")) {
        val newStatus = appRes.getBoolean("app.bt.KEEP_PAIRING_ON_STARTUP")
        if (app.applicationBluetooth.keepPairingOnStartup != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.bt.KEEP_PAIRING_ON_STARTUP from \"" + app.applicationBluetooth.keepPairingOnStartup + "\" to \"" + newStatus + "\"")
          app.applicationBluetooth.keepPairingOnStartup = newStatus
          needReload = true
        }
      }

      if (appRes.containsKey("app.bt.KEEP_PAIRING_ON_EXIT")) {
        val newStatus = appRes.getBoolean("app.bt.KEEP_PAIRING_ON_EXIT")
        if (app.applicationBluetooth.keepPairingOnExit != newStatus) {
          Logger2.log("ManageRestrictions", "splash: Restriction changed: app.bt.KEEP_PAIRING_ON_EXIT from \"" + app.applicationBluetooth.keepPairingOnExit + "\" to \"" + newStatus + "\"")
          app.applicationBluetooth.keepPairingOnExit = newStatus
          needReload = true
        }
      }

      // One save and one restart cover every changed restriction together.
      if (needReload) {
        // Nulls are written out explicitly, so fields without a value still appear in the
        // pretty-printed JSON.
        val gson = GsonBuilder().setPrettyPrinting().serializeNulls().create()

        val fullPath = ZalbeVelUtil.getApplicationDir() + "_tnx_application.jcf"
        val jsonFormated = gson.toJson(app)

        try {
          val tmpFile = File(fullPath)
          // use closes the writer even if a write throws.
          BufferedWriter(FileWriter(tmpFile)).use { out ->

            val len = jsonFormated.length
            for (i in 0 until len) {
              out.write("" + jsonFormated[i])
            }

            out.flush()
          }
        } catch (ex: IOException) {
          // A failed write is only logged; the reload below still goes ahead.
          LoggerService.logException("common", ex)
        }
        // The engine read the file before the restrictions were applied: start-up reads it again.
        configManager!!.clear()
        // Runs on the calling thread and, together with the return below, skips the kiosk
        // connection, the package scan and the delayed step for this call.
        StartupTask(ScreenRef(this), false, 0).run()
        return
      }
    }

    // The kiosk settings follow the configuration, now loaded with the restrictions applied.
    kioskFunctions!!.connectEmdk()

    // Check if DalteVio apps are present:
    Log.v("SplashScreen", "splash: showInstalledApps()")
    val appsList = ArrayList<String>()
    // Reset before the scan, so the flag ends true only if a qualifying package is found in this
    // scan.
    preferences!!.putBoolean("PrinterRetryMode", false)

    val infos = getPackageManager().getInstalledPackages(0)
    for (info in infos) {
      val withVersion = info.packageName + " version: " + info.versionCode + "/" + info.versionName

      // Only packages matching these name prefixes or substrings are listed and examined further.
      if (info.packageName.startsWith("com.voixtreme.")
          || info.packageName.contains("daltevio.")
          || info.packageName.startsWith("com.zalbevel.")
          || info.packageName.startsWith("com.next.")
          || info.packageName.startsWith("com.eva.")) {
        appsList.add(withVersion)

        // Get and keep versions of DalteVio apps:
        if (info.packageName.contains("zalbevel.bluetooth_pairing")) {
          appSettings.bluetoothPairingVersion = info.versionCode
        } else if (info.packageName.contains("voixtreme.calibrate")) {
          appSettings.calibrateVersion = info.versionCode
        } else if (info.packageName.contains("voixtreme.engine")) {
          appSettings.engineVersion = info.versionCode
        } else if (info.packageName.contains("zalbevel.barscanner")) {
          appSettings.barScannerVersion = info.versionCode
        }

        val versionCode: Long
        // longVersionCode exists from API 28 (P); older devices fall back to the int versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          versionCode = info.longVersionCode
        } else {
          versionCode = info.versionCode.toLong()
        }

        // Unlike the substring tests above, this check needs the exact package name; version 20 or
        // higher turns retry mode on, while 19 leaves it off.
        if (versionCode >= 20 && info.packageName == "com.zalbevel.bluetooth_pairing") { // We want to use the printer retry mode.
          preferences!!.putBoolean("PrinterRetryMode", true)
        }
      }
    }

    //Sort list from A to Z:
    val strArr = appsList.toArray()
    Arrays.sort(strArr)
    //Print list:
    for (name in strArr) {
      Log.i("SplashScreen", "splash: DalteVio APP: $name")
    }

    // Runs before the termination check, so it happens even when the screen then finishes.
    Bootstrap.initialize()

    // BACK pressed?
    if (this.shouldTerminate()) {
      Log.w("SplashScreen", "splash: startMainApplication(): BACK pressed or shutdown requested, shutting down...")
      finish()
      return
    }

    // calculate the amount of time we should wait to make up the minimum of 1111 ms have elapsed
    val initDelay = System.currentTimeMillis() - baseInitStartTime
    val diff: Long
    diff = if (initDelay < 0) 0 else 1111L - initDelay
    val delay = if (diff < 0) 0L else diff
    // waiting is set whether or not the next step is posted.
    waiting = true
    // The next step is scheduled only when applyOrientation() returns true; otherwise nothing is
    // posted here.
    if (applyOrientation()) {
      handler.postDelayed(SplashStartupTask(this, 2), delay)
    }
  }

  /**
   * Records the start time used for the minimum splash time and shows the base splash. It then
   * fades the splash view in and hands the loader listener to a DeferredTask run through
   * AnimationEndRunner. On success the loader thread starts; on error a DeferredTask built with 1,
   * the listener and the message runs on the UI thread.
   */
  override fun showLicenseSplash() {
    Log.v("SplashScreen", "splash: baseInitializationDone()")
    // Stamped before super.showLicenseSplash(), so the time spent there counts toward the 1111 ms.
    baseInitStartTime = System.currentTimeMillis()

    super.showLicenseSplash()

    log(LogRotatorHelper.LogType.INFORMATION, "JSLoader Start.")
    val jsLoaderListener = object : LoaderListener(this) {
      override fun onSuccess() {
        log(LogRotatorHelper.LogType.INFORMATION, "JSLoader End.")
        jsLoaderThread.start()
      }

      override fun onError(message: String) {
        log(LogRotatorHelper.LogType.ERROR, "JSLoader exiting with an error: $message")
        log(LogRotatorHelper.LogType.INFORMATION, "JSLoader End.")

        // Inside the object expression, this is the listener, not the screen, so the DeferredTask
        // receives the listener.
        runOnUiThread(DeferredTask(1, this, message))
      }
    }

    // fade in the splash view, then run the loader task
    val view = splashLayout
    val task = DeferredTask(0, this@SplashScreen, jsLoaderListener)
    // Fades from fully transparent to fully opaque over 500 ms; fillAfter keeps the view opaque
    // after the animation ends.
    val anim = AlphaAnimation(0.0f, 1.0f)
    anim.duration = 500
    anim.fillAfter = true
    anim.setAnimationListener(AnimationEndRunner(this@SplashScreen, task))
    // splashLayout must be non-null here, or the !! throws NullPointerException.
    view!!.startAnimation(anim)
  }

  /**
   * The base initialization runs first, then the LazyBT instance that onBluetoothEnabled() relies
   * on is created.
   */
  override fun initialize() {
    super.initialize()
    bluetooth = LazyBT(this)
  }

  /**
   * Wraps the screen so it can be handed to StartupTask.
   */
  class ScreenRef(@JvmField val screen: SplashScreen)

  /**
   * Keeps a reference to the screen for listener implementations.
   */
  abstract class LoaderListener(@JvmField val screen: SplashScreen) : SplashJSLoader.Listener

  /**
   * Holds a root file and an optional array of files; rootFile must be assigned before it is read.
   */
  class FileSet {
    lateinit var rootFile: File

    @JvmField
    var fileList: Array<File>? = null
  }

  /**
   * Holds a directory and its file array, both null until assigned.
   */
  class DirectoryListing {
    @JvmField
    var directory: File? = null

    @JvmField
    var files: Array<File>? = null
  }

  companion object {
    const val INITIAL_STEP = 0
  }
}
