/*
 * Runs a queue of profile options one at a time and, once the queue is empty, finishes profile
 * loading by choosing how licensing is handled. Callers fill pendingOptions and call
 * processOptions. Each call removes one option. A type 4 option is handed to
 * LoadProfileOptionsBeacon with a callback wrapping this object, while other types are dropped and
 * the next option is taken at once. The process list is populated only when no licensing branch
 * starts an asynchronous step.
 */
package com.zalbevel.emulator.select_pph

import com.obvitro.common.LoggerService
import app.licensing.LicenseListener
import app.dialogs.PreferencesStore
import app.dialogs.ZalbeVelUtil
import app.files.FileUtils
import app.licensing.LicenseCallback
import com.obvitro.common.kotlin.common.CmnFiles
import fr.daltevio.libraries.licensing.LicenseChecker
import app.connection.TaskRunner
import com.zalbevel.emulator.service.ZalbeVelService

import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import fr.daltevio.libraries.licensing.HOLicensing
import fr.daltevio.libraries.licensing.HOLicensingCommon

import logging.Logger2

import java.io.File
import java.io.IOException
import java.util.LinkedList

class LoadProfileOptions {
    /**
     * Declared nullable, although the only constructor takes a non-null service; it is passed to
     * LoadProfileOptionsBeacon for each type 4 option.
     */
    var service: ZalbeVelService?
    @JvmField
    var listener: ProfileOptionsListener? = null
    var currentOption: OptionData? = null
    /**
     * FIFO queue: processOptions takes from the head with removeFirst, so options run in insertion
     * order.
     */
    val pendingOptions: LinkedList<OptionData> = LinkedList<OptionData>()
    var running = false

    constructor(service: ZalbeVelService) {
        this.service = service
    }

    /**
     * The listener is stored on every call, and on the empty-queue path it is cast to
     * SelectPphHolder to reach the activity.
     */
    fun processOptions(listener: ProfileOptionsListener?) {
        this.listener = listener
        if (this.pendingOptions.isEmpty()) {
            this.running = false
            this.currentOption = null

            val activity = (this.listener as SelectPphHolder).pph
            LoggerService.d("SelectPPH", "pph: LoadProfileOptions: onDone()")
            Logger2.log("SelectPPHBase", "pph: onProfileLoaded(): " + activity.activeProfile)
            activity.zalbeVelApi!!.userLogAppend("Profile loaded correctly", 3)
            activity.licensePF.setAdapter(null)
            activity.mOrientationChanging = true
            activity.previousViewAFR = SelectPPH.ACTIONS.DO_NOTHING

            // getExternalFilesDir returns null when external storage is unavailable; the base path
            // is then used for both directories.
            val externalFilesDir = activity.getExternalFilesDir(null)
            val filesPath =
                if (externalFilesDir == null) CmnFiles.getBasePath() else externalFilesDir.absolutePath
            // Stays true only if no branch below starts a licensing, registration or calibration
            // step; each of those sets it false.
            var proceed = true
            // When this check returns true, a license request built from the stored serial and URL
            // runs on a new thread through TaskRunner, and its progress popup is kept in
            // wifiPopup.
            if (HOLicensing.checkAutoLicensingFiles(CmnFiles.getBasePath(), filesPath, false)) {
                val serial = activity.settings.readString("sojpbljdsf")
                val url = activity.settings.readString("sjbbfisses")
                Logger2.log("SelectPPH", "licensing: using url --> $url")
                val licensingTask = HOLicensingCommon.HOLicenseData(
                    activity,
                    HOLicensingCommon.TNX_ID_LICENSES, serial, url, CmnFiles.getBasePath(), filesPath
                )
                licensingTask.setListener(LicenseListener(activity))
                activity.wifiPopup = activity.showLicenseProgress(activity.mainLayout)
                Thread(TaskRunner(licensingTask, 10)).start()
                proceed = false
            } else {
                // A license key dropped in this file is registered once and the file removed
                val rcFile = File(CmnFiles.getBasePath() + "_tnx_rc.txt")
                var registering = false
                if (rcFile.exists()) {
                    val absolutePath = rcFile.absolutePath
                    val content: String? = try {
                        FileUtils.readFileText(absolutePath)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        null
                    }
                    var licenseKey: String? = null
                    if (content != null) {
                        val trimmed = content.trim()
                        // Only content that is exactly 17 characters after trimming counts as a
                        // key. Any other length, or an unreadable file, goes to the warning branch
                        // and leaves the file in place.
                        if (trimmed.length == 17) {
                            licenseKey = trimmed
                        }
                    }
                    if (licenseKey != null && licenseKey.isNotEmpty()) {
                        Logger2.log("SelectPPH", "licensing: found license key")
                        activity.wifiPopup = activity.showLicenseProgress(activity.mainLayout)
                        // The file is deleted before registration starts, so it is not read again
                        // on the next load.
                        rcFile.delete()
                        LicenseRegistration(activity.licensePF, activity.progressBar)
                            .register(licenseKey.trim { it <= ' ' }, SelectPphDialogListener(activity))
                        registering = true
                    } else {
                        LoggerService.e("SelectPPH", "licensing:warnings: auto register license file found but empty")
                    }
                }
                if (registering) {
                    proceed = false
                } else if (!activity.zalbeVelApi!!.isLicensed) {
                    val preferences = PreferencesStore.instance
                    val serial = preferences.readString("sojpbljdsf")
                    val url = preferences.readString("sjbbfisses")
                    val licenseIds = HOLicensingCommon.TNX_ID_LICENSES
                    val licensing = HOLicensing.findLicense(activity, licenseIds, serial, url, null)
                    // An OK status records the found appId as the host license and lets loading
                    // proceed; any other status goes to licensingError and stops it.
                    if (licensing != null && licensing.lastHOLStatus != null) {
                        if (licensing.lastHOLStatus == LicenseVerificationStatus.OK) {
                            activity.zalbeVelApi!!.setHostLicense(licensing.appId)
                        } else {
                            activity.licensingError(licensing.lastHOLStatus.toString())
                            proceed = false
                        }
                    } else {
                        // With no stored license, calibrated and not forced leads to
                        // SelectPphActionTask or the scanner app, and anything else runs
                        // LicenseChecker. finalizeVoiceEngine writes false and true here.
                        val calibrated = activity.settings.readBoolean("isCalibrated", false)
                        val forceCalibrate = activity.settings.readBoolean("forceCalibrate", false)
                        if (calibrated && !forceCalibrate) {
                            if (activity.zalbeVelApi!!.isLicensed) {
                                activity.runOnUiThread(SelectPphActionTask(activity, 7))
                            } else {
                                activity.openScannerApp(null)
                            }
                        } else {
                            LicenseChecker.checkLicense(activity, LicenseCallback(activity))
                        }
                        proceed = false
                    }
                }
            }
            if (proceed) {
                activity.populateProcessesList()
                activity.executeNextAction(20)
            }
        } else {
            // Only type 4 starts any work here. Options of other types are dequeued and
            // processing moves on to the next option.
            this.running = true
            this.currentOption = this.pendingOptions.removeFirst()
            // Work for type 4 continues asynchronously, so the queue advances only when
            // processOptions is called again.
            if (this.currentOption!!.type == 4) {
                Logger2.debug("LoadProfileOptions", "beacon: executeStartBeaconService(): " + this.currentOption)
                LoggerService.d("SelectPPH", "pph: LoadProfileOptions: onExecutingOption(): " + optionName(4))
                LoadProfileOptionsBeacon(
                    this.service, this.currentOption, ProfileOptionsCallback(
                        this
                    )
                )
            } else {
                // Each skipped option nests one more call; a run of N non-4 options adds N stack
                // frames.
                processOptions(this.listener)
            }
        }
    }

    class OptionData {
        /**
         * Defaults to 0, which processOptions skips and optionName reports as WRONG_OPTION.
         */
        var type: Int = 0
        @JvmField
        var value: String? = null

        override fun toString(): String {
            return "beacon: OptionData: " + this.type + ": " + this.value
        }
    }

    interface ProfileOptionsListener

    companion object {
        @JvmStatic
        fun optionName(option: Int): String {
            return when (option) {
                1 -> "SCANNER_SPP"
                2 -> "SCANNER_SDK"
                3 -> "SCANNER_VIA_INTENT"
                4 -> "START_BEACON_SERVICE"
                else -> "WRONG_OPTION"
            }
        }
    }
}
