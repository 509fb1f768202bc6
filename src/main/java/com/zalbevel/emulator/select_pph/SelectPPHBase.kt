/*
 * Provides the base activity for profile selection. It binds to an external service through paired
 * broadcasts, logs device information and arranges the banner, info bar and list after the first
 * layout pass. onCreate either hands off to SplashScreen when the application has no service, or
 * wires handler3 and both scanner handles from that service. StatusPollThread alternates two
 * status names and posts them through handler3 to the main thread. UnloadProfileTask unloads off
 * the main thread and clears the profile under profileLock; runAfterProfileUnloaded uses the same
 * lock to run work now or defer it while an unload is pending.
 */
package com.zalbevel.emulator.select_pph

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import com.zalbevel.emulator.R
import com.zalbevel.emulator.SplashScreen
import actionbar.ActionBarController
import app.connection.ScannerManager2
import app.connection.TaskRunner
import app.dialogs.TerminalActivity
import app.dialogs.UiActionTask
import com.zalbevel.emulator.application.TnxApplication
import config.ConfigurationManager
import com.zalbevel.emulator.custom_views.TextViewVertical

import fr.daltevio.libraries.scanner.ScannerManager

import logging.Logger2
import app.drawable.DrawableLoader

import java.io.File
import java.util.Locale

open class SelectPPHBase : TerminalActivity() {
    @JvmField
    var zalbeVelApi: ZalbeVelApi = ZalbeVelApi.instance
    /**
     * Set only between onStart and onStop; onStart creates a thread only when this is null.
     */
    var statusThread: StatusPollThread? = null
    /**
     * Main-looper handler created only in onCreate's service branch; StatusPollThread and
     * runAfterProfileUnloaded dereference it with !!.
     */
    var handler3: Handler? = null
    var progressBar: ProgressBar? = null
    @JvmField
    var unloadTask: UnloadProfileTask? = null
    @JvmField
    var selectedProcess: Int = 0
    @JvmField
    var selectedHost: Int = 0
    @JvmField
    var serviceHandle: ScannerManager2? = null
    @JvmField
    var scannerManager2: ScannerManager? = null
    @JvmField
    var status: ACTIVITY_STATUS = ACTIVITY_STATUS.NONE
    var sessionHolder: ActionBarController? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        status = ACTIVITY_STATUS.NONE

        val tnxApplication = this.application as TnxApplication
        // Without a service the activity only completes super.onCreate, starts SplashScreen and
        // finishes; no field below is set on this path.
        if (tnxApplication.service == null) {
            super.onCreate(savedInstanceState)
            val intent = Intent(this, SplashScreen::class.java)
            this.startActivity(intent)
            this.finish()
        } else {
            started = true
            this.unloadTask = null
            this.zalbeVelApi = ZalbeVelApi.instance

            ConfigurationManager.instance.configureScreen(this)
            val packageName = this.packageName
            // Broadcast with BIND true and this package name; onDestroy sends the matching
            // broadcast with false.
            val intent1 = Intent("com.daltevio.hcm.BIND")
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent1.putExtra("com.daltevio.hcm.extra.bind.BIND", true)
            intent1.putExtra("com.daltevio.hcm.extra.bind.BIND_PACKAGE", packageName)
            this.sendBroadcast(intent1)
            super.onCreate(savedInstanceState)

            // getLaunchIntentForPackage returns null when the pairing package is absent or has no
            // launch activity, so silent mode starts only if it is installed.
            val launchIntent = this.packageManager
                .getLaunchIntentForPackage("com.zalbevel.bluetooth_pairing")
            if (launchIntent != null) {
                launchIntent.putExtra("silentMode", true)
                this.startActivity(launchIntent)
            }

            // Resets the calibration flags and broadcasts the voice engine command on every
            // creation that has a service.
            finalizeVoiceEngine()

            // For example, a release string X with SDK level N gives "Android X (API N)", used
            // only in the log below.
            val androidVersion = String.format(
                Locale.getDefault(), "Android %s (API %d)",
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT
            )

            val serialNumber = this.settings.readString("sojpbljdsf")
            val internalMac = this.settings.readString("sjfjfihges")

            val propsVersion = System.getProperty("os.version")

            this.zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: " + "ZalbeVel       : v." + "1.1.0" + " (log) (" + this.zalbeVelApi!!.getLicenseType() + ")")
            this.zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: Scanner Library: v." + ScannerManager.version)
            this.zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: Size           : " + this.getString(R.string.size))
            this.zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: Serial/BT Mac  : $serialNumber / $internalMac")
            this.zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: OS version     : $androidVersion")

            zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: Man/Model/Brand: " + Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.BRAND)
            zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: Kernel/Build # : " + propsVersion + " / " + Build.FINGERPRINT)
            zalbeVelApi!!.logToFile("SelectPPHBase", "devInfo: Patch Level    : " + Build.VERSION.SECURITY_PATCH)

            this.statusThread = null
            this.handler3 = Handler(Looper.getMainLooper())

            // Both scanner handles come from the running service, so they exist only after the
            // service branch.
            val emulatorService = this.service
            this.serviceHandle = emulatorService.clientRegistry
            this.scannerManager2 = emulatorService.scannerManager
            this.settings.writeBoolean("saksfhieks", true)
        }
    }

    public override fun onDestroy() {
        val packageName = this.packageName
        val intent1 = Intent("com.daltevio.hcm.BIND")
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent1.putExtra("com.daltevio.hcm.extra.bind.BIND", false)
        intent1.putExtra("com.daltevio.hcm.extra.bind.BIND_PACKAGE", packageName)
        this.sendBroadcast(intent1)

        super.onDestroy()
    }

    fun showLicenseProgress(root: View): PopupWindow {
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Converts 55 dp to pixels and negates the result so the popup sits above center; a
        // densityDpi of 480 gives round(3.0 * 55) = 165, an offset of -165.
        val pixelsTopOffset = Math.round(Resources.getSystem().displayMetrics.densityDpi / 160f * 55f) * -1
        val layout = inflater.inflate(R.layout.license_progressbar, null)

        val layoutState = this.layoutState
        val pbTextView = layout.findViewById<TextView>(R.id.pbText)
        pbTextView.text = layoutState.getString(268)

        val pleaseWaitView = layout.findViewById<TextView>(R.id.pleaseWait)
        pleaseWaitView.text = layoutState.getString(253)

        // Shown immediately and returned so the caller keeps a reference; LoadProfileOptions
        // stores it in wifiPopup.
        val window = PopupWindow(this)
        window.contentView = layout
        window.setBackgroundDrawable(null)
        window.showAtLocation(root, Gravity.CENTER, 0, pixelsTopOffset)

        return window
    }

    /**
     * Final, so every finish, including the splash handoff, runs finalizeVoiceEngine first.
     */
    final override fun finish() {
        finalizeVoiceEngine()
        super.finish()
    }

    public override fun onSaveInstanceState(save: Bundle) {
        Logger2.log("SelectPPHBase", "onSaveInstanceState()")

        val layoutState = this.layoutState
        // The indices are saved only once layoutState exists.
        if (layoutState != null) {
            save.putInt("mSelectedProcess", this.selectedProcess)
            save.putInt("mSelectedHost", this.selectedHost)
        }

        super.onSaveInstanceState(save)
    }

    @SuppressLint("StaticFieldLeak")
    inner class UnloadProfileTask : AsyncTask<Void?, Void?, Void?>() {
        /**
         * Runs off the main thread. It stops the beacon service when the profile uses beacons,
         * then unloads through the API, and does nothing without a service or profile.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            LoggerService.d(
                "SelectPPHBase",
                "pph: UnloadingProfile: #4"
            )
            val emulatorService = this@SelectPPHBase.service
            if (emulatorService != null) {
                val profile = emulatorService.profile
                if (profile != null) {
                    if (profile.usesBeacons()) {
                        LoadProfileOptionsBeacon.stopBeaconService(this@SelectPPHBase.service)
                    }

                    LoggerService.d("SelectPPHBase", "UnloadingProfile: - start - async")
                    this@SelectPPHBase.zalbeVelApi!!.unloadProfile()
                    LoggerService.d("SelectPPHBase", "UnloadingProfile: - fin - async")
                }
            }

            return null
        }

        /**
         * Runs on the main thread even when nothing was unloaded. It clears profile, host and
         * unloadTask together under profileLock, so runAfterProfileUnloaded never sees them half
         * cleared.
         */
        override fun onPostExecute(result: Void?) {
            synchronized(profileLock) {
                LoggerService.d(
                    "SelectPPHBase",
                    "pph: UnloadingProfile: #5"
                )
                val emulatorService = this@SelectPPHBase.service
                emulatorService.profile = null
                emulatorService.currentHost = null
                this@SelectPPHBase.unloadTask = null
            }
        }
    }

    /**
     * With no pending unload, the runnable runs at once on the calling thread while holding
     * profileLock. Otherwise it is wrapped in UiActionTask 11 and posted to the main looper after
     * 111 ms.
     */
    fun runAfterProfileUnloaded(runnable: Runnable) {
        synchronized(profileLock) {
            LoggerService.d(
                "SelectPPHBase",
                "pph: UnloadingProfile: #11: "
                        + (this.unloadTask == null)
            )
            if (this.unloadTask == null) {
                runnable.run()
            } else {
                this.handler3!!.postDelayed(UiActionTask(11, this, runnable), 111)
            }
        }
    }

    public override fun onStart() {
        super.onStart()

        // Keeps one poll thread per activity; onStop interrupts it and nulls the field, so the
        // next onStart makes a fresh one.
        if (this.statusThread == null) {
            this.statusThread = StatusPollThread()
            this.statusThread!!.start()
        }
    }

    public override fun onStop() {
        if (this.statusThread != null) {
            this.statusThread!!.interrupt()
            this.statusThread = null
        }

        super.onStop()
    }

    inner class StatusPollThread : Thread() {
        /**
         * Starts true, so the first toggle reads currentNames[0], then [1], then [0] and so on.
         */
        var flip = true
        val outer: SelectPPHBase get() = this@SelectPPHBase

        override fun run() {
            try {
                // Waits 333 ms before the first post; an interrupt during this wait exits without
                // posting.
                sleep(333)
            } catch (e: InterruptedException) {
                return
            }

            // An interrupt seen here or during the sleep ends the loop. Each pass posts
            // UiActionTask 12 with the chosen name to the main thread and waits 3500 ms.
            while (!interrupted()) {
                this.flip = !this.flip
                val statusString =
                    this@SelectPPHBase.zalbeVelApi!!.currentNames[if (this.flip) 1 else 0]
                this@SelectPPHBase.handler3!!.post(UiActionTask(12, this@SelectPPHBase, statusString))

                try {
                    sleep(3500)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
    }

    /**
     * Final, so every layout set on this activity gets the same one-shot arrangement after its
     * first layout pass.
     */
    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        val mainLayout = this.findViewById<FrameLayout>(R.id.listViewHolder)
        val vto = mainLayout.getViewTreeObserver()

        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed on its first callback, so the arrangement runs once per
                // setContentView rather than on every layout pass.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this)

                val alphaAnim = AlphaAnimation(0f, 1f)
                alphaAnim.duration = 350
                alphaAnim.fillAfter = true

                val config = this@SelectPPHBase.layoutState

                val logoImage = this@SelectPPHBase.findViewById<ImageView>(R.id.logo)

                val logoParams = logoImage.layoutParams as RelativeLayout.LayoutParams

                // Three placements. Locked puts a full-width banner at the bottom, and a special
                // device puts it at the top. Otherwise a side strip banner_width wide goes at the
                // end with ignoreSensor and at the start without; -1 is RelativeLayout.TRUE.
                if (config.locked) {
                    logoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                    logoParams.height = resources.getDimensionPixelSize(R.dimen.banner_height)

                    logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
                    logoParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                } else if (config.isSpecialDevice()) {
                    logoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                    logoParams.height = resources.getDimensionPixelSize(R.dimen.banner_height)

                    logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
                    logoParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                } else {
                    logoParams.width = resources.getDimensionPixelSize(R.dimen.banner_width)
                    logoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
                    logoParams.addRule(
                        if (config.ignoreSensor) RelativeLayout.ALIGN_PARENT_END else RelativeLayout.ALIGN_PARENT_START,
                        -1
                    )
                }

                val forcedLandScape = config.landscape

                // Only the side-strip case in landscape rotates, since the locked and special
                // placements are horizontal.
                val shouldRotate = forcedLandScape
                        && !config.locked
                        && !config.isSpecialDevice()

                val ignoreSensor = config.ignoreSensor
                // Assigned before DrawableLoader reads config.context below.
                config.context = applicationContext

                // A custom banner file takes precedence over the bundled default banner
                val bannerFile = File("${config.applicationDir}${File.separator}_tnx_ico_banner.png")
                var bannerBitmap: Bitmap? = null
                if (bannerFile.exists()) {
                    val options = BitmapFactory.Options()
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    // decodeFile returns null for an undecodable file, which leaves the bundled
                    // default in use.
                    bannerBitmap = BitmapFactory.decodeFile(bannerFile.absolutePath, options)
                }

                // The default banner is returned untouched unless rotation is needed; then its
                // bitmap goes through the same rotation as a custom one.
                val bannerDrawable: Drawable? = run banner@{
                    var bitmap = bannerBitmap
                    if (bitmap == null) {
                        val defaultBanner =
                            DrawableLoader.getDrawable(config.context, R.drawable.default_banner)
                        if (!shouldRotate || defaultBanner == null) {
                            return@banner defaultBanner
                        }
                        bitmap = (defaultBanner as BitmapDrawable).bitmap
                    }
                    if (shouldRotate) {
                        val matrix = Matrix()
                        // Rotates +90 when the strip is at the end and -90 at the start, so a 600
                        // x 100 banner becomes 100 x 600 along the strip.
                        matrix.postRotate(if (ignoreSensor) 90f else -90f)
                        val scaled = Bitmap.createScaledBitmap(bitmap!!, bitmap.width, bitmap.height, true)
                        bitmap =
                            Bitmap.createBitmap(scaled, 0, 0, scaled.width, scaled.height, matrix, true)
                    }
                    BitmapDrawable(config.resources, bitmap)
                }

                logoImage.setImageDrawable(bannerDrawable)
                logoImage.startAnimation(alphaAnim)

                // In landscape an info bar layout is added to contentLayout: vertical beside a
                // side strip, horizontal when locked or on a special device.
                if (this@SelectPPHBase.layoutState.landscape) {
                    LayoutInflater.from(this@SelectPPHBase).inflate(
                        (if (!config.locked) {
                            if (!config.isSpecialDevice()) R.layout.select_pph_info_bar_vertical
                            else R.layout.select_pph_info_bar_horizontal
                        } else {
                            R.layout.select_pph_info_bar_horizontal
                        }), this@SelectPPHBase.contentLayout
                    )
                }

                val infoBar = this@SelectPPHBase.findViewById<LinearLayout>(R.id.info_bar)

                val infoBarParams = infoBar.layoutParams as RelativeLayout.LayoutParams

                // The info bar is chained beside the logo on the same side as the banner; only the
                // default end-of case also gives both vertical texts setTopDown(false).
                if (config.locked) {
                    infoBarParams.addRule(RelativeLayout.ABOVE, R.id.logo)
                } else if (config.isSpecialDevice()) {
                    infoBarParams.addRule(RelativeLayout.BELOW, R.id.logo)
                } else if (config.ignoreSensor) {
                    infoBarParams.addRule(RelativeLayout.START_OF, R.id.logo)
                } else {
                    infoBarParams.addRule(RelativeLayout.END_OF, R.id.logo)

                    this@SelectPPHBase.findViewById<TextViewVertical>(R.id.version_bar_text)
                        .setTopDown(false)
                    this@SelectPPHBase.findViewById<TextViewVertical>(R.id.information_bar_text)
                        .setTopDown(false)
                }

                infoBar.startAnimation(alphaAnim)
                // Posted to the info bar's queue, so TaskRunner 13 runs after this callback
                // returns.
                infoBar.post(TaskRunner(this@SelectPPHBase, 13))

                val listViewHolder =
                    this@SelectPPHBase.findViewById<FrameLayout>(R.id.listViewHolder)

                val processHolderInfoBarParam =
                    listViewHolder.layoutParams as RelativeLayout.LayoutParams

                // All six positioning rules are cleared first, because rules left in the params
                // would combine with the ones added below.
                processHolderInfoBarParam.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                processHolderInfoBarParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                processHolderInfoBarParam.removeRule(RelativeLayout.ABOVE)
                processHolderInfoBarParam.removeRule(RelativeLayout.BELOW)
                processHolderInfoBarParam.removeRule(RelativeLayout.START_OF)
                processHolderInfoBarParam.removeRule(RelativeLayout.END_OF)

                // The list is chained beside the info bar and pinned to the far parent edge, so
                // the views stack inward. When locked, for example, the logo is at the bottom, the
                // info bar above it and the list above that up to the top.
                if (this@SelectPPHBase.layoutState.locked) {
                    processHolderInfoBarParam.addRule(RelativeLayout.ABOVE, R.id.info_bar)
                    processHolderInfoBarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
                } else if (this@SelectPPHBase.layoutState.isSpecialDevice()) {
                    processHolderInfoBarParam.addRule(RelativeLayout.BELOW, R.id.info_bar)
                    processHolderInfoBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
                } else if (this@SelectPPHBase.layoutState.ignoreSensor) {
                    processHolderInfoBarParam.addRule(RelativeLayout.START_OF, R.id.info_bar)
                    processHolderInfoBarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
                } else {
                    processHolderInfoBarParam.addRule(RelativeLayout.END_OF, R.id.info_bar)
                    processHolderInfoBarParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
                }
            }
        })
    }

    enum class ACTIVITY_STATUS {
        NONE,
        SCANNER_LIBRARY,
    }

    /**
     * Writes isCalibrated false and forceCalibrate true when settings exist, which sends the
     * unlicensed fallback in LoadProfileOptions to LicenseChecker until they are rewritten. It
     * then broadcasts the voice engine command with action 2.
     */
    fun finalizeVoiceEngine() {
        if (settings != null) {
            this.settings.writeBoolean("isCalibrated", false)
            this.settings.writeBoolean("forceCalibrate", true)
        }

        Log.i("CmnVxt", "voice: finalize()")
        val intent = Intent("com.voixtreme.vocalengine.COMMAND")
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("action", 2)
        this.sendBroadcast(intent)
    }

    companion object {
        @JvmField
        var started: Boolean = false

        @JvmField
        val profileLock = Any()
    }
}
