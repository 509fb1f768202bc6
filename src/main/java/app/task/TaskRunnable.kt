/*
 * Runs one deferred job chosen by type, with the three other constructor fields carrying a
 * different meaning in each branch. Each branch casts target and value to the types it expects, so
 * a mismatch throws ClassCastException when run is called. Any type other than 0, 1 or 2 falls to
 * the voice-command branch.
 */
package app.task

import android.content.Context
import android.text.TextUtils
import com.obvitro.common.LoggerService
import com.zalbevel.emulator.menu_main.ActivityLicenseInfo
import com.zalbevel.emulator.select_pph.SelectPPH
import com.zalbevel.emulator.service.ZalbeVelService
import app.dialogs.PreferencesStore
import app.dialogs.TerminalActivity
import app.feedback.BeepPlayer
import app.licensing2.LicensingCallback
import logging.Logger2
import app.terminal.TerminalWindow2
import config.ProcessSession
import fr.daltevio.libraries.licensing.HOLicensing
import fr.daltevio.libraries.licensing.HOLicensingCommon
import fr.daltevio.libraries.licensing.LicenseChecker

/**
 * Runnable that performs one of several tasks, selected by [type]:
 * loading license info, running a queued SelectPPH action, playing a beep,
 * or repeating the last voice command of a terminal session.
 */
class TaskRunnable(@JvmField val target: Any, @JvmField val value: Any, @JvmField val volume: Int, @JvmField val type : Int) : Runnable {

    /**
     * Takes volume before value, reorders them for the primary constructor, and fixes the type to
     * the queued-action branch.
     */
    constructor(target: SelectPPH, volume: Int, value: SelectPPH.PendingAction) : this(target, value, volume, TASK_TYPE_QUEUED_ACTION)

    companion object {
        const val TASK_TYPE_BEEPS = 2
        const val TASK_TYPE_QUEUED_ACTION = 1
        const val TASK_TYPE_PREFERENCE_UPDATE = 0
    }

    override fun run() {
        when (type) {
            TASK_TYPE_PREFERENCE_UPDATE -> {
                val licensing = target as ActivityLicenseInfo
                val ctx = value as Context
                // This shadows the type property, so from here on type means the volume argument,
                // which is handed to the result handler.
                val type = volume
                val arr = HashMap<Int, Any>()
                val contract = PreferencesStore.INSTANCE.readString("sjbbfisses")
                val serial = PreferencesStore.INSTANCE.readString("sojpbljdsf")
                // Builds a map from license id to its info, adding only ids whose HOLicensing
                // reports a non-empty contract.
                for (i in HOLicensingCommon.TNX_ID_LICENSES) {
                    val l = HOLicensing(ctx, contract, i)
                    if (l.getContract().isNotEmpty()) {
                        l.serialNumber = serial
                        val licenseInfo = l.getLicenseInfo(l.getContract())
                        arr[i] = licenseInfo
                    }
                }
                // The map is filled before the check starts, so the handler receives every license
                // gathered above.
                val handler = LicenseResultHandler(licensing, arr, type)
                LicenseChecker.checkLicense(ctx, LicensingCallback(handler))
            }
            TASK_TYPE_QUEUED_ACTION -> {
                val vkey = volume
                SelectPPH.runAction(target as SelectPPH, vkey, value as SelectPPH.PendingAction)
            }
            TASK_TYPE_BEEPS -> {
                // Passed to SoundPool.play as the loop count: 0 plays once, 1 plays twice, and -1
                // loops until stopped.
                val distance = volume
                val player = target as BeepPlayer
                val name = value as String
                // In headset mode the beep goes to playBeep when isMemor10 is set, and to the
                // headset pool otherwise; outside headset mode the main pool is used. A name
                // missing from the map being checked plays nothing.
                if (player.headsetMode) {
                    if (player.isMemor10) {
                        player.playBeep(-1, name)
                    } else {
                        val sound = player.fileSoundCache[name]
                        if (sound != null) {
                            player.headsetSoundPool.play(sound, player.volume, player.volume, 1, distance, 1.0f)
                        }
                    }
                } else {
                    val sound = player.fileSoundIds[name]
                    if (sound != null) {
                        val result = player.soundPool.play(sound, player.volume, player.volume, 1, distance, 1.0f)
                        // SoundPool.play returns a stream id, or 0 when playback failed.
                        LoggerService.e("BeepPlayer", "api: beeps: played" + result)
                    }
                }

            }
            else -> {
                val activity: TerminalActivity = target as TerminalWindow2
                val session = value as ProcessSession
                val currentHost = activity.service.currentHost
                // Repeats only when a current host exists and either it belongs to this session or
                // volume is 0, which skips the session match. For example, host session 5, session
                // 7 and volume 1 do nothing.
                if (currentHost != null && (currentHost.sessionId == session.sessionId || volume == 0)) {
                    val command = session.settings.lastVoiceCommand
                    // A null or empty command is not sent.
                    if (!TextUtils.isEmpty(command)) {
                        Logger2.log("TerminalWindow", "voices: repeatLastVoiceCommand(): " + session + " -> " + command)
                        val service: ZalbeVelService = activity.service
                        // sends the voice command as an internal profile event (code 24) for the session
                        Logger2.log("ZalbeVelService", "sendInternalProfileEvent()")
                        service.profileEventListener.onProfileEvent(session.sessionId, 24, 0, 0, command, null)
                    }
                }
            }
        }
    }
}
