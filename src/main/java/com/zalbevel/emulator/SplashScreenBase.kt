/*
 * Drives the splash activity's startup: onCreate rebinds the service at once when SelectPPH has
 * already started; otherwise onStart requests camera and storage permissions and then runs
 * initAfterPermissions. That path calls initialize to reset state and prepare folders, logs and
 * preferences, then asks DataRequestCollector for device data and, on success, starts and binds
 * ZalbeVelService. Once the service is bound, serviceConnection applies the orientation and either
 * shows the license background or waits for the rotation, with retryTask as a fallback. onDestroy
 * closes the log, kiosk link and binding, and stops the service only when shouldTerminate holds.
 */
package com.zalbevel.emulator

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.daltevio.library.json.zalbevel.application.ApplicationMain
import com.obvitro.common.LoggerService
import com.obvitro.common.kotlin.common.CmnFiles
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.application.TnxApplication
import com.zalbevel.emulator.kiosk.KioskFunctions
import com.zalbevel.emulator.kotlin.LogRotatorHelper
import com.zalbevel.emulator.select_pph.SelectPPH
import com.zalbevel.emulator.select_pph.SelectPPHBase
import com.zalbevel.emulator.service.ZalbeVelService
import config.ConfigurationManager
import fr.daltevio.libraries.scanner.ScannerManager
import app.hcm.DataRequestCollector
import app.files.FileUtils
import app.files.PermissionRequester
import app.logging.LogRotator.LogRotatorParams
import app.dialogs.PreferencesStore
import app.dialogs.ZalbeVelUtil
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * Splash activity that requests permissions, prepares directories, logs and preferences, and
 * starts the logger and ZalbeVel services. It locks the orientation, then shows a background
 * chosen from the stored license type before SelectPPH takes over.
 */
open class SplashScreenBase : AppCompatActivity(), KioskFunctions.KioskActions {
    /**
     * Created in initialize and closed in onDestroy; while it is null, log and logMessages drop
     * every message.
     */
    var logRotator: LogRotatorHelper? = null
    var configManager: ConfigurationManager? = null
    var preferences: PreferencesStore? = null
    var permissionHelper: PermissionRequester? = null
    /**
     * Set when the binder connects and cleared on disconnect or in onDestroy; onDestroy unbinds
     * only while it is non-null.
     */
    var zalbeVelService: ZalbeVelService? = null
    var kioskFunctions: KioskFunctions? = null
    var splashLayout: RelativeLayout? = null

    /**
     * True when the activity is recreated from saved state; initialize then logs a one-line
     * restart note instead of the device summary.
     */
    var restarted = false
    /**
     * Set by the Back key and read through shouldTerminate, so onDestroy stops the service instead
     * of only unbinding it.
     */
    @JvmField var terminating = false
    /**
     * Chooses in onGenericSetup between applying kiosk settings directly and sending
     * manufacturer-specific setup; initialize resets it to false.
     */
    @JvmField var kioskConnected = false
    /**
     * Null, PORTRAIT and PORTRAIT_BOTTOM give portrait, LANDSCAPE_UPDOWN gives reverse landscape
     * and any other value gives landscape in applyOrientation.
     */
    var orientation: String? = null

    /**
     * Copied from SelectPPHBase.started in onCreate; when true, onStart skips permissions and
     * initialization, and the service connection only brings the running activity to front and
     * finishes.
     */
    var shouldSkipSplash = false
    var silentMode = false
    /**
     * When true, a configuration change launches SelectPPH instead of redrawing the license
     * background; initialize resets it to false.
     */
    var waiting = false

    /**
     * Main-looper handler for the orientation retry, the close task and the delayed exit;
     * onConfigurationChanged clears every pending callback on it.
     */
    val handler = Handler(Looper.getMainLooper())
    val api = ZalbeVelApi
    /**
     * Settings for the splash log under nextApps/zalbevel/ in the common base path, using a %g
     * file-name pattern; initialize creates that directory before building the LogRotatorHelper.
     */
    val logConfig = LogRotatorParams(524288, CmnFiles.getBasePath() + "nextApps/zalbevel/", "splash.%g.log.txt", true)

    /**
     * Shared by both bind calls, and onDestroy and the skip path unbind it, so the same object
     * must be passed to bindService and unbindService.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val app = application as TnxApplication
            // On the skip path the binding only confirms the service is up: the application's
            // activity class is reordered to front, the binding is dropped at once and the splash
            // finishes.
            if (shouldSkipSplash) {
                val launchIntent = Intent(this@SplashScreenBase, app.activityClass)
                launchIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                this@SplashScreenBase.startActivity(launchIntent)
                unbindService(this)
                finish()
            } else {
                log(LogRotatorHelper.LogType.INFORMATION, "ZalbeVelService started.")
                zalbeVelService = (service as ZalbeVelService.LocalBinder).getService()
                app.setZalbeVelService(zalbeVelService)
                // False means a rotation was just requested, so the background waits for
                // onConfigurationChanged; retryTask runs after 3333 ms unless onPause removes it
                // first.
                if (applyOrientation()) {
                    showLicenseSplash()
                } else {
                    handler.postDelayed(retryTask, 3333)
                }
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            zalbeVelService = null
        }
    }

    /**
     * Posted by serviceConnection when the orientation is not yet in place and removed in onPause;
     * startMainWithDelay posts its own separate SplashRetryTask.
     */
    val retryTask = SplashRetryTask(this, 1)

    @SuppressLint("SourceLockedOrientationActivity")
    fun applyOrientation(): Boolean {
        try {
            val appMainObj = File(ZalbeVelUtil.getApplicationDir() + "_tnx_application.jcf").bufferedReader().use {
                Gson().fromJson(it, ApplicationMain::class.java)
            }
            orientation = appMainObj.applicationDisplay.applicationUserInterface.orientation
            Log.i("SplashScreenBase", "splash: setOrientation(): $orientation")
        } catch (e: Exception) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            if (metrics.widthPixels < metrics.heightPixels) {
                orientation = "PORTRAIT"
            } else {
                orientation = "LANDSCAPE"
            }
            log(LogRotatorHelper.LogType.WARNING, "setOrientation(): Could not read _tnx_application.jcf for orientation... using: $orientation")
        }

        val alreadySet: Boolean

        // Stays 1, which is Configuration.ORIENTATION_PORTRAIT, if the resources cannot be read.
        var that = 1
        try {
            that = resources.configuration.orientation
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // Drametix devices always use landscape, overriding both the file and the display guess.
        if (ConfigurationManager.instance.isDrametix) {
            orientation = "LANDSCAPE"
        }

        if (orientation == null || orientation.equals("PORTRAIT", ignoreCase = true) || orientation.equals("PORTRAIT_BOTTOM", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            alreadySet = that == Configuration.ORIENTATION_PORTRAIT
        } else if (orientation.equals("LANDSCAPE_UPDOWN", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            // Configuration has no reverse value, so any landscape counts as already set even when
            // the device is turned the other way.
            alreadySet = that == Configuration.ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            alreadySet = that == Configuration.ORIENTATION_LANDSCAPE
        }

        if (!alreadySet) {
            log(LogRotatorHelper.LogType.INFORMATION, "Orientation change requested.")
        }

        return alreadySet
    }

    /**
     * The argument is shown as the dialog message with the app name as title; the dialog cannot be
     * dismissed except by its button, which finishes the activity.
     */
    fun showConfigError(title: String) {
        setTheme(R.style.configurationErrorDialog)
        Log.e("SplashScreenBase", "splash: $title")
        AlertDialog.Builder(this).run {
            setMessage(title)
            setCancelable(false)
            setTitle(R.string.app_name)
            setPositiveButton(R.string.ok) { _, _ ->
                // Finish app
                finish()
            }
            create().show()
        }
    }

    /**
     * Writes each message at the level picked by type's ordinal: 0 info, 1 warning, 2 error; other
     * ordinals are dropped. Nothing is written without a rotator or the write-external-storage
     * permission, so messages logged before initialize creates the rotator are lost.
     */
    fun logMessages(type: LogRotatorHelper.LogType, messages: Array<out String>) {
        logRotator?.let { rotator ->
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                messages.forEach { message ->
                    when (type.ordinal) {
                        0 -> rotator.logInfo(message)
                        1 -> rotator.logWarning(message)
                        2 -> rotator.logError(message)
                    }
                }
            }
        }
    }

    /**
     * Launches SelectPPH, then closes the splash: at once on Zebra devices from API 31, otherwise
     * through a SplashRetryTask run after delay ms.
     */
    fun startMainWithDelay(delay: Int) {
        log(LogRotatorHelper.LogType.INFORMATION, "Starting Tnx Activity !")
        val launchIntent = Intent(this, SelectPPH::class.java)
        this.startActivity(launchIntent)

        if (Build.VERSION.SDK_INT >= 31 && Build.MANUFACTURER == "Zebra Technologies") {
            finish()
        } else {
            handler.postDelayed(SplashRetryTask(this, 0), delay.toLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // savedInstanceState is non-null only when the system recreates the activity.
        restarted = (savedInstanceState != null)
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        configManager = ConfigurationManager.instance
        // Stored globally, e.g. 720×720 sets the flag and 720×1280 clears it.
        ConfigurationManager.instance.isSquareScreen = dm.widthPixels == dm.heightPixels

        setContentView(R.layout.activity_splashscreen)

        shouldSkipSplash = SelectPPHBase.started

        // A relaunch while SelectPPH runs only restarts and binds the service; serviceConnection
        // then hands control back to the running activity. Without the storage permission nothing
        // starts, and onStart also skips, so the splash stays idle.
        if (shouldSkipSplash && ContextCompat.checkSelfPermission(this@SplashScreenBase, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            val service = Intent(this@SplashScreenBase, ZalbeVelService::class.java)
            // From API 26 the service is started as a foreground service, otherwise as a plain
            // started service.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(service)
            } else {
                startService(service)
            }
            bindService(service, serviceConnection, Context.BIND_IMPORTANT)
        }
    }

    override fun onDestroy() {
        // Logged before the rotator is closed, so these lines still reach the file.
        logMessages(LogRotatorHelper.LogType.INFORMATION, arrayOf("", "Done, closing log file."))
        logRotator?.let {
            it.closeFileHandler()
            logRotator = null
        }
        kioskFunctions?.let {
            it.disconnectEmdk()
            kioskFunctions = null
        }
        zalbeVelService?.let {
            unbindService(serviceConnection)
            // Only after Back or an app shutdown is the application reference cleared and the
            // service stopped; DelayedExit is then posted 199 ms later.
            if (shouldTerminate()) {
                val app = application as TnxApplication
                app.setZalbeVelService(null)
                it.stopSelf()
                handler.postDelayed(DelayedExit(0), 199)
            }
            zalbeVelService = null
        }

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            35313 -> {
                // all() is true on an empty array, so a request returning no results also
                // continues as granted; any denial sends the user towards settings instead.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    initAfterPermissions()
                } else {
                    log(LogRotatorHelper.LogType.WARNING, "Permissions denied.")
                    permissionHelper!!.promptUserForSettings()
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        Log.v("SplashScreenBase", "splash: onStart(): $kioskConnected")
        super.onStart()

        // Runs on every start but creates the PermissionRequester only once. The first time, a
        // false from requestMissingPermissions returns early and onRequestPermissionsResult
        // continues; later starts go straight to initAfterPermissions, repeating initialization.
        if (!shouldSkipSplash) {
            if (permissionHelper == null) {
                permissionHelper = PermissionRequester(this@SplashScreenBase)
                permissionHelper!!.apply {
                    permissions.run {
                        if (!contains(Manifest.permission.CAMERA)) {
                            add(Manifest.permission.CAMERA)
                        }
                        if (!contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }

                    // On false this start stops here; onRequestPermissionsResult with code 35313
                    // runs initAfterPermissions once everything is granted.
                    if (!requestMissingPermissions()) return
                }
            }

            initAfterPermissions()
        }
    }

    /**
     * Shared by the Honeywell and EMDK callbacks. When kiosk is connected its settings apply
     * directly; otherwise manufacturer ordinal 1 applies a nav-bar profile with the callback,
     * ordinal 2 broadcasts one config import per disabled home, recents or split-screen setting
     * and then finishes the callback, and any other ordinal finishes it at once.
     */
    override fun onGenericSetup() {
        Log.d("SplashScreenBase", "splash: kioskConnected(): $kioskConnected")
        kioskFunctions?.let { kf ->
            if (kioskConnected) {
                kf.applyKioskSettings(true, true)
            } else {
                val kioskAction = KioskCallbacks(0, this)
                when (kf.manufacturer.ordinal) {
                    1 -> kf.applyNavBarProfile(kioskAction, ConfigurationManager.instance.createButtonVisibility(false, false), false)
                    2 -> {
                        val settings = kf.config
                        if (!settings.homeButton) {
                            kf.activity.sendBroadcast(KioskFunctions.createImportIntent("HomeDisabled_DeviceConfig.xml"))
                        }
                        if (!settings.recentButton) {
                            kf.activity.sendBroadcast(KioskFunctions.createImportIntent("AppSwitchDisabled_DeviceConfig.xml"))
                        }
                        if (!settings.splitScreenMode) {
                            kf.activity.sendBroadcast(KioskFunctions.createImportIntent("SearchDisabled_DeviceConfig.xml"))
                        }

                        kioskAction.onFinished()
                    }
                    else -> kioskAction.onFinished()
                }
            }
        }
    }

    /**
     * Runs initialize first so the rotator and preferences exist before logging and before the
     * data callback writes to preferences.
     */
    fun initAfterPermissions() {
        initialize()

        log(LogRotatorHelper.LogType.INFORMATION, "Permissions verified.")

        //////////////////////////////////////////////////////////////////////////////////////////////
        //
        // make sure that our profile dir is created.. if it does not exist already
        File(ZalbeVelUtil.getProfilesDir()).let {
            // mkdir makes only the last path segment, so the parent of the profiles dir must
            // already exist.
            if (!it.exists()) {
                it.mkdir()
            }
        }
        //
        //////////////////////////////////////////////////////////////////////////////////////////////

        // Ensure serial.txt exists
        try {
            val filePH = File(getExternalFilesDir(null).toString() + File.separator + "serial.txt")
            // Only existence matters: a missing or zero-length file is written with no bytes and
            // synced to disk, and any failure is ignored.
            if (!filePH.exists() || filePH.length() == 0L) {
                FileOutputStream(filePH).use { ostream ->
                    ostream.write("".toByteArray())
                    ostream.flush()
                    ostream.fd.sync()
                }
            }
        } catch (e: Exception) {
        }

        FileUtils.writeVersionFile("TXT", arrayOf("1.1.0", "logcat"))
        FileUtils.writeVersionFile("INI", arrayOf("[ZalbeVel]", "VERSION=1.1.0", "TYPE=logcat"))

        // Requests every system and license field from the HCM data request.
        val hcmBundle = Bundle().apply {
            putBoolean("com.daltevio.hcm.extra.data_request.ALL_SYSTEM", true)
            putBoolean("com.daltevio.hcm.extra.data_request.ALL_LICENSE", true)
        }

        // Success keeps the device data and goes on with the service; an
        // unavailable service shows the blocking error dialog.
        DataRequestCollector(this, hcmBundle, object : DataRequestCollector.ResultCallback {
            override fun onSuccess(serial: String?, bluetoothMac: String?, wifiMac: String?, licenseUrl: String?, extra1: String?, extra2: String?) {
                log(LogRotatorHelper.LogType.INFORMATION, "HCM data: $serial / $bluetoothMac / $wifiMac")
                // Only the serial and Bluetooth MAC are stored, under fixed keys; the Wi-Fi MAC is
                // only logged and the other values are not used.
                preferences!!.writeString("sojpbljdsf", serial)
                preferences!!.writeString("sjfjfihges", bluetoothMac)
                val service = Intent(this@SplashScreenBase, ZalbeVelService::class.java)
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(service)
                } else {
                    startService(service)
                }
                bindService(service, serviceConnection, Context.BIND_IMPORTANT)
            }

            override fun onFailure(errorMessage: String) {
                log(LogRotatorHelper.LogType.ERROR, "HCM service down: $errorMessage")
                // The dialog's button finishes the activity, so the service is never started on
                // this path.
                showConfigError(getString(R.string.hcm_error).format(errorMessage))
            }
        })
    }

    /**
     * True after Back or when the application reports it is shutting down.
     */
    fun shouldTerminate(): Boolean {
        return terminating || (application as TnxApplication).shuttingDown
    }

    /**
     * Resets the flags, recreates the kiosk link and log rotator, and starts the logger service if
     * it is not running. It runs on every initAfterPermissions, so the old kiosk link is
     * disconnected and the old rotator closed before new ones are made.
     */
    open fun initialize() {
        // A missing extras bundle and an absent key both give false.
        silentMode = intent.extras?.getBoolean("silentMode", false) == true

        terminating = false
        kioskConnected = false
        waiting = false
        // Reset to portrait; applyOrientation overwrites it once the service is bound.
        orientation = "PORTRAIT"
        findViewById<ProgressBar>(R.id.progressBar).run {
            var foreColor = Color.parseColor("#FFBB33")
            indeterminateTintList = ColorStateList.valueOf(foreColor)
        }

        kioskFunctions?.disconnectEmdk()
        kioskFunctions = KioskFunctions(this, this)
        splashLayout = findViewById<RelativeLayout>(R.id.splash)

        // Don't show progress bar if shouldSkipSplash
        if (!silentMode && !shouldSkipSplash) {
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE

            val name = getString(R.string.app_name)
            val serviceName = LoggerService::class.java.name

            // Look for the logger service among the services running in this app's process
            val serviceRunning = try {
                (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .getRunningServices(Int.MAX_VALUE)
                    .any { serviceName == it.service.className && "com.zalbevel.emulator" == it.process }
            } catch (e: Throwable) {
                // A failing service query is logged as not alive and rethrown, so initialization
                // stops here.
                LoggerService.d("common", "eml: Service is alive: false: com.zalbevel.emulator: $serviceName")
                throw e
            }
            LoggerService.d("common", "eml: Service is alive: $serviceRunning: com.zalbevel.emulator: $serviceName")

            // Matches only entries whose class is LoggerService and whose process name is
            // com.zalbevel.emulator.
            if (serviceRunning) {
                Log.i("SplashScreenBase", "splash: Logger service already running: $name")
            } else {
                // If the service is not running, then start it.
                val logType = LoggerService.LogNextTypes.ZALBEVEL
                val logMode = LoggerService.LogNextMode.NONE
                val verName = "1.1.0 (log)"
                val force = false
                val loggerIntent = Intent(applicationContext, LoggerService::class.java)
                loggerIntent.putExtra("type", logType)
                loggerIntent.putExtra("mode", logMode)
                loggerIntent.putExtra("name", name)
                loggerIntent.putExtra("ver", verName)
                loggerIntent.putExtra("force", force)
                applicationContext.startService(loggerIntent)
            }
        }


        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //
        //  MAKE SURE ALL NECESSARY FOLDER STRUCTURE EXISTS
        //
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        val dirs = arrayOf(File(ZalbeVelUtil.getProfilesDir()), File(ZalbeVelUtil.getApplicationDir()), File(ZalbeVelUtil.getSecurityDir()), File(ZalbeVelUtil.getShutdownPath(true)), File(ZalbeVelUtil.getSslDir()), File(ZalbeVelUtil.getSslDir()), File(ZalbeVelUtil.getPersistentUpdateDir()), File(ZalbeVelUtil.getPreLoadDir()))

        // mkdir creates only the final segment of each path, unlike mkdirs used for the log
        // directory below.
        dirs.forEach {
            if (!it.exists()) {
                it.mkdir()
            }
        }

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // INITIALIZE LOCAL LOGS
        File(CmnFiles.getBasePath() + "nextApps/zalbevel/").let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

        // Closing the previous rotator keeps a repeated initialize from leaving a file handle
        // open.
        logRotator?.closeFileHandler()
        logRotator = LogRotatorHelper(logConfig)
        val pwr = "1.1.0 (log)"

        if (restarted) {
            log(LogRotatorHelper.LogType.INFORMATION, "ZalbeVel Restarted.")
        } else {
            val androidVer = String.format(Locale.getDefault(), "Android %s (API %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
            val kernelVer = System.getProperty("os.version")
            val man = Build.MANUFACTURER
            val model = Build.MODEL
            val brand = Build.BRAND
            val sec = Build.VERSION.SECURITY_PATCH
            // Logged as one batch, so all seven lines are dropped together if the storage
            // permission is missing.
            val logger = arrayOf("ZalbeVel Started.", "ZalbeVel       : v.$pwr", "Scanner Lib.   : v." + ScannerManager.version, "OS version     : $androidVer", "Man/Model/Brand: $man / $model / $brand", "Kernel/Build # : $kernelVer / " + Build.FINGERPRINT, "Patch Level    : $sec")
            logMessages(LogRotatorHelper.LogType.INFORMATION, logger)
        }

        preferences = PreferencesStore.instance

        // Display, brightness and calibration defaults are reset only on a normal splash run;
        // setInt takes the value before the key.
        if (!shouldSkipSplash) {
            preferences!!.run {
                setInt(-1, "DisplayOff")
                setInt(60, "BrightnessTime")
                setInt(20, "BrightnessLevel")
                setString("lastProcess", "_eml_")
                setBoolean("isCalibrated", false)
                setBoolean("forceCalibrate", true)
                setBoolean("SPPLastStatus", false)
                setInt(-1, "LastProfile")
                setBoolean("uihfasdo33", false)
            }
        }
    }

    /**
     * Maps a license type to a background: 1 and 2 standard, 10 OCP, 11 KN, 12 AD; unknown values
     * get the standard background and an error log. For -1 it rereads the stored type and recurses
     * once, e.g. a stored 11 gives the KN background; if nothing is stored it logs N/A with the
     * standard background.
     */
    fun applyLicenseType(type: Int) {
        val typeName: String?
        when (type) {
            1, 2 -> {
                splashLayout!!.setBackgroundResource(R.drawable.splash_standard)
                typeName = "STD"
            }

            10 -> { // OCP
                splashLayout!!.setBackgroundResource(R.drawable.splash_ocp)
                typeName = "OCP"
            }

            11 -> {
                splashLayout!!.setBackgroundResource(R.drawable.splash_kn)
                typeName = "KN"
            }

            12 -> {
                splashLayout!!.setBackgroundResource(R.drawable.splash_ad)
                typeName = "AD"
            }

            -1 -> {
                val licenseType = preferences!!.getInt("stasfeiljw", -1)
                if (licenseType != -1) {
                    applyLicenseType(licenseType)
                    return
                }
                splashLayout!!.setBackgroundResource(R.drawable.splash_standard)
                typeName = "N/A"
            }
            else -> {
                splashLayout!!.setBackgroundResource(R.drawable.splash_standard)
                typeName = null
            }
        }

        if (typeName == null) {
            log(LogRotatorHelper.LogType.ERROR, "Unknown license type: $type")
        } else {
            log(LogRotatorHelper.LogType.INFORMATION, "License type: $typeName")
        }
    }

    /**
     * Wraps one message so single-line logs follow the same permission and rotator checks as
     * logMessages.
     */
    fun log(type: LogRotatorHelper.LogType, message: String) {
        logMessages(type, arrayOf(message))
    }

    override fun onHoneywellSetup() {
        onGenericSetup()
    }

    /**
     * The rotation requested by applyOrientation arrives here: pending retries are dropped and the
     * background is drawn at once, unless waiting is set, then SelectPPH starts and the splash
     * closes after 999 ms.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.v("SplashScreenBase", "splash: onConfigurationChanged() ${newConfig.orientation}")
        super.onConfigurationChanged(newConfig)

        Log.i("SplashScreenBase", "splash: waiting = $waiting")
        if (waiting) {
            startMainWithDelay(999)
        } else {
            handler.removeCallbacksAndMessages(null)
            showLicenseSplash()
        }
    }

    /**
     * Back is consumed and does not close the splash; it only marks termination so that a later
     * onDestroy stops the service.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            log(LogRotatorHelper.LogType.INFORMATION, "Back key pressed, will be terminating.")
            terminating = true
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        // Removes only the orientation retry; the close task posted by startMainWithDelay stays
        // queued.
        handler.removeCallbacks(retryTask)
        super.onPause()
    }

    override fun onEmdkOpened() {
        onGenericSetup()
    }

    /**
     * Reads the stored license type, -1 when none is stored, and hands it to applyLicenseType.
     */
    open fun showLicenseSplash() {
        val licenseType = preferences!!.getInt("stasfeiljw", -1)
        applyLicenseType(licenseType)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
