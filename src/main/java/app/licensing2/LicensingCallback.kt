/*
 * Receives the outcome of a license check and reports it to a LicenseResultHandler. On failure,
 * and only while the handler's activity is not finishing, it logs the error and may show a dialog.
 * It then either starts a TaskRunnable on a new thread with the handler's result code lowered by
 * one, or posts a UiActionTask with the handler's results to the UI thread. On success it stores a
 * reformatted license string, calls one of two ZalbeVelApi host-license methods, and posts null or
 * a parsed HOLicenseInfo to the handler.
 */
package app.licensing2

import app.dialogs.MessageDialog2
import app.dialogs.PreferencesStore
import app.dialogs.UiActionTask
import app.license.LicenseFile
import app.task.LicenseResultHandler
import app.task.TaskRunnable
import android.text.TextUtils
import com.obvitro.common.LoggerService
import com.zalbevel.coreapi.ZalbeVelApi
import fr.daltevio.libraries.licensing.HOLicensing
import fr.daltevio.libraries.licensing.LicenseChecker
import java.util.Date

class LicensingCallback(
    resultHandler: LicenseResultHandler,
) : LicenseChecker.LicenseListener {
    /**
     * Both callbacks cast this back to LicenseResultHandler, which holds because it is always the
     * constructor argument.
     */
    val callback: LicenseResultListener = resultHandler

    override fun onFailure(error: String) {
        val handler = callback as LicenseResultHandler

        val c = handler.activity
        if (!c.isFinishing) {
            val errorType = if (!TextUtils.isEmpty(error)) {
                LoggerService.logError("ActivityHoLicenseInfo", "licensing: onFailure(): $error")
                if ("fail" == error) error else {
                    // A non-empty error that matches none of these forms gets a dialog and an
                    // empty errorType, so it takes the non-retry branch below.
                    val ee = error.isNotEmpty() && !error.contains("Missing ") && !error.endsWith("Wrong version") && "UNKNOWN_ERROR" != error
                    if (ee) {
                        val dlg = MessageDialog2(c)
                        dlg.setErrorTitle("VXT ${c.appState.getString(104)}")
                        dlg.setMessage(java.lang.String.format(c.appState.getString(450), error))
                        dlg.show()
                    }
                    if (ee) "" else error
                }
            } else error

            val resultCode = handler.resultCode
            // Only "fail" and the listed known errors are retried while resultCode is above zero.
            // For example, resultCode 3 with "fail" starts a TaskRunnable with 2, while an error
            // shown in a dialog, or resultCode 0, posts the results instead.
            if (resultCode > 0 && !TextUtils.isEmpty(errorType)) {
                val thread = Thread(TaskRunnable(c, c, resultCode - 1, 0))
                thread.start()
            } else {
                val r = handler.results
                c.runOnUiThread(UiActionTask(2, handler, r))
            }
        }
        // Runs even when the activity is finishing, so every failure clears the stored license
        // string.
        PreferencesStore.INSTANCE.writeString("sqdlfho82b", "")
    }

    override fun onLicensed(returnCode: String, oldLicense: String) {
        // Only the "#M#" separators become commas; the "#E#" separators survive, and the split
        // below relies on them.
        val s = Regex("#M#").replace(oldLicense, ",")
        PreferencesStore.INSTANCE.writeString("sqdlfho82b", s)
        // Only the "cesar" code skips parsing and posts null to the handler.
        val licenseInfo: HOLicensing.HOLicenseInfo? = if (returnCode == "cesar") {
            ZalbeVelApi.setHostLicense(76)
            null
        } else {
            ZalbeVelApi.setHostLicenseWithOffset(76)
            // Trailing empty pieces are dropped. The constructor call below reads indexes up to 11
            // and parses index 3 as an Int, so fewer than 12 fields or a non-numeric field 3
            // throws here.
            val fields = Regex("#E#").split(s).dropLastWhile { it.isEmpty() }.toTypedArray()
            val file = LicenseFile(
                fields[4], fields[0],
                Date(0L),
                Date(0L),
                0, fields[11], 0,
                0, fields[3].toInt(), fields[2], fields[5]
            )
            HOLicensing.HOLicenseInfo(file)
        }
        val handler = callback as LicenseResultHandler
        handler.postResult(licenseInfo)
    }
}
