package app.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import ui.emulator.ClickHandler
import app.handlers.PrinterTestCallback
import app.task.LicenseResultHandler
import config.HostConnection
import app.printer.PrinterHandler
import app.terminal.SshPasswordDialog
import app.terminal.TerminalConnectionCallbacks
import app.terminal.TerminalWindow2
import app.terminal.WebViewTerminalWindow
import actionbar.ActionBarController
import logging.Logger2
import com.google.android.material.textfield.TextInputEditText
import com.daltevio.library.json.zalbevel.process.ProcessMultiSession
import com.daltevio.library.json.zalbevel.profile.ProfileMain
import com.obvitro.common.LoggerService
import com.obvitro.common.kotlin.common.CmnFiles
import com.zalbevel.emulator.R
import com.zalbevel.emulator.custom_views.TerminalView
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard
import com.zalbevel.emulator.events.UIEventBluetoothStatus
import com.zalbevel.emulator.events.UIEventWebViewSwitch
import com.zalbevel.emulator.hardware_key_handler.JsonIcon
import com.zalbevel.emulator.helpers.CalibrateVoiXtremeActivity
import com.zalbevel.emulator.menu_main.MainMenuActivity
import com.zalbevel.emulator.menu_test.ActivityPrinterTest
import app.licensing.LicenseListener
import com.zalbevel.emulator.select_pph.LicenseRegistration
import com.zalbevel.emulator.select_pph.SelectPPH
import com.zalbevel.emulator.select_pph.SelectPPHBase
import com.zalbevel.emulator.select_pph.SelectPphActionTask
import com.zalbevel.emulator.service.ZalbeVelService
import fr.daltevio.libraries.licensing.HOLicensing
import fr.daltevio.libraries.licensing.HOLicensingCommon
import fr.daltevio.libraries.licensing.LicenseChecker
import fr.daltevio.libraries.scanner.zebra.datawedge.ZebraLib
import java.io.File
import java.util.HashMap

/**
 * Runs one UI action chosen by mode. target and argument are cast to whatever that mode expects,
 * so a mismatched pair throws ClassCastException. Modes outside 0..23 go to
 * ZebraLib.sendSetConfig.
 */
class UiActionTask(val mode: Int, val target: Any, val argument: Any?) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                (target as MessageDialog2).dialog = (argument as AlertDialog.Builder).create()
                target.dialog!!.show()
            }

            1 -> {
                val targetActivity = (target as MessageDialog2).activity
                val inputMethodManager = targetActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(argument as View, InputMethodManager.SHOW_IMPLICIT)
            }

            2 -> (target as LicenseResultHandler).activity.showLicenses(argument as HashMap<Int, HOLicensing.HOLicenseInfo>)
            3 -> {
                val keyboardIn3: InputMethodManager = (target as MainMenuActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboardIn3.showSoftInput(argument as TextInputEditText, InputMethodManager.SHOW_IMPLICIT)
            }

            4 -> {
                val printerTest = target as ActivityPrinterTest
                (argument as PrinterHandler).connectToPrinter(printerTest.strings.getCurrentProfileOrNew(), PrinterTestCallback(printerTest))
            }

            5 -> {
                val keyboardIn2: InputMethodManager? = (target as LicenseRegistration).activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                keyboardIn2?.showSoftInput(argument as View, InputMethodManager.SHOW_IMPLICIT)
            }

            6 -> {
                (target as LicenseRegistration).progressBar.visibility = View.GONE
                (target as LicenseRegistration).showErrorMessage((argument as HOLicensing).lastHOLStatus.toString())
            }

            7 -> {
                val flavorA = target as SelectPPH
                val editText = argument as EditText
                editText.requestFocus()
                val imm = flavorA.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Focus is requested first so that showSoftInput targets this field. SHOW_FORCED
                // keeps the keyboard up until it is hidden explicitly, unlike the SHOW_IMPLICIT
                // used by the other modes.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            }

            8 -> {
                val activity = target as SelectPPH
                val appId = argument as String
                // Blocks user clicks and hides progress before calibration is launched through
                // licenseLauncher.
                activity.service.calibrator = null
                activity.allowUserClick("voices: onCalibrateRequested()", false)
                activity.mOrientationPending = true
                activity.progressBar?.visibility = View.GONE
                // A failure here is only printed. The calibration activity is launched either way.
                try {
                    val packageInfo = activity.service.api.getProcessInfo(activity.selectedProcess).voicePath
                    File(packageInfo!!).copyRecursively(File(CmnFiles.getBasePath() + "voixtreme/"), true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val calibrateIntent = Intent(activity, CalibrateVoiXtremeActivity::class.java)
                calibrateIntent.putExtra("packageName", appId)
                calibrateIntent.putExtra("processId", activity.selectedProcess)
                activity.licenseLauncher!!.launch(calibrateIntent)
                // Passing 0, 0 disables the transition animation.
                activity.overridePendingTransition(0, 0)
            }

            9 -> (target as SelectPPH).beforeProfileScannerSdk(argument as ProfileMain)
            10 -> {
                val listener = target as LicenseListener
                val result: HOLicensingCommon.HOLicenseDataResult = argument as HOLicensingCommon.HOLicenseDataResult
                val currentPopup = listener.activity.wifiPopup
                // Any open wifi popup is dismissed before the result is handled, whether licensed
                // or not.
                if (currentPopup != null) {
                    currentPopup.dismiss()
                }
                val hoLic = result.hoLicensing
                LoggerService.d("SelectPPH", "licensing: onLicenseResult(): isLicensed --> " + result.isLicensed)
                // The contract is saved and the app id is set only on success, followed by
                // SelectPphTask mode 7 on the UI thread. A null status is shown as "unknown
                // error".
                if (result.isLicensed) {
                    hoLic.saveContract(result.contract)
                    listener.activity.zalbeVelApi.setHostLicenseWithOffset(hoLic.appId)
                    listener.activity.runOnUiThread(SelectPphActionTask(listener.activity, 7))
                } else {
                    listener.activity.licensingError(if (hoLic.lastHOLStatus == null) "unknown error" else hoLic.lastHOLStatus.toString())
                }
            }

            11 -> (target as SelectPPHBase).runAfterProfileUnloaded(argument as Runnable)
            12 -> {
                val theActivity = target as SelectPPHBase
                val infoBarView = theActivity.findViewById<View>(R.id.information_bar_text)
                // The cast is nullable, so a layout without the information bar is skipped instead
                // of throwing.
                val view = infoBarView as TextView?
                if (view != null) {
                    view.text = argument as String?
                }
            }

            13 -> (target as ZalbeVelService).api.unloadProcess((argument as HostConnection).sessionId)
            14 -> {
                val prompt = target as SshPasswordDialog
                val keyboardIn: InputMethodManager = prompt.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboardIn.showSoftInput(argument as View, InputMethodManager.SHOW_IMPLICIT)
            }

            15 -> {
                val terminalWindow: TerminalWindow2 = target as TerminalWindow2
                (argument as PrinterHandler).connectToPrinter(terminalWindow.profile, TerminalConnectionCallbacks(terminalWindow))
            }

            16 -> {
                val terminalWindow: TerminalWindow2 = target as TerminalWindow2
                val text = argument as String
                terminalWindow.progressLayout.requestFocus()
                terminalWindow.progressText.text = text
                terminalWindow.progressLayout.visibility = View.VISIBLE
            }

            17 -> {
                val terminalWindow: TerminalWindow2 = target as TerminalWindow2
                val keyboardIn1 = argument as ZalbeVelKeyboard
                val success = keyboardIn1.loadKeyboards(terminalWindow, ZalbeVelKeyboard.KeyboardType.ADDITIONAL, terminalWindow.terminalView.width, terminalWindow.keyboardHeight)
                // The terminal view is redrawn only when the keyboards load. On failure the error
                // is logged and shown as a toast.
                if (success) {
                    terminalWindow.terminalView.invalidate()
                } else {
                    terminalWindow.api.logError("TerminalWindow", terminalWindow.getString(R.string.error_custom_config))
                    Logger2.showToast(terminalWindow, terminalWindow.getString(R.string.error_custom_config), 1, 2, 17)
                }
            }

            18 -> {
                val contextB = target as TerminalWindow2
                val terminal = argument as TerminalView
                val starter5 = TerminalWindow2.FirstHostStarter(contextB, terminal)
                // Posted to uiHandler instead of run inline, so the starter runs after the current
                // message has finished.
                contextB.handler.post(starter5)
            }

            19 -> (target as WebViewTerminalWindow).eventWebViewSwitch((argument as UIEventWebViewSwitch))
            20 -> {
                val visLayout = target as ActionBarController
                visLayout.showIcons(argument as Array<JsonIcon>)
            }

            21 -> {
                val status: UIEventBluetoothStatus = argument as UIEventBluetoothStatus
                val scanButtonIcon = (target as ActionBarController).barLayout.scannerIcon
                // Nothing changes while the scanner icon is GONE. An adapter that is present but
                // not connected shows the off icon and is disabled; if the icon is already
                // disabled, this returns without touching it. Otherwise the deviceType ordinal
                // decides: 3 is always on, 4 depends on isDisabled and isConnected, and any other
                // ordinal leaves the icon unchanged.
                if (scanButtonIcon.visibility != View.GONE) {
                    if (status.isBluetoothAdapter && !status.isConnected) {
                        if (!scanButtonIcon.isEnabled) {
                            return
                        }
                        scanButtonIcon.setImageResource(R.drawable._tnx_ico_scanner_bt_off)
                        scanButtonIcon.isEnabled = false
                    } else {
                        when (status.deviceType.ordinal) {
                            3 -> {
                                scanButtonIcon.isEnabled = true
                                scanButtonIcon.setImageResource(R.drawable._tnx_ico_scanner_bt_on)
                            }
                            4 -> {
                                if (status.isDisabled) {
                                    scanButtonIcon.setImageResource(R.drawable._tnx_ico_scanner_bt_not_conf)
                                    scanButtonIcon.isEnabled = false
                                } else {
                                    scanButtonIcon.isEnabled = true
                                    if (!status.isConnected) {
                                        scanButtonIcon.setImageResource(R.drawable._tnx_ico_scanner_bt_off)
                                    } else {
                                        scanButtonIcon.setImageResource(R.drawable._tnx_ico_scanner_bt_on)
                                    }
                                }
                            }
                            else -> return
                        }
                    }
                }
            }

            22 -> {
                val visLayout = target as ActionBarController
                val multiSession = (argument as ProcessMultiSession)
                // When the bar is hidden the badge is neither removed nor redrawn.
                if (!visLayout.barHidden) {
                    // Removes any existing MultiSession view first, so the bar holds at most one
                    // badge. The loop stops at the first match, so removing a view does not shift
                    // the loop onto the wrong child.
                    for (i in 0 until visLayout.buttonsContainer.childCount) {
                        val child = visLayout.buttonsContainer.getChildAt(i)
                        if (child.tag != null && child.tag == "MultiSession") {
                            visLayout.buttonsContainer.removeView(child)
                            break
                        }
                    }
                    val bg = multiSession.opaqueWhiteArgb
                    val bitmap = ActionBarController.createCircleBitmap(bg, visLayout.layoutSizes.iconWidth, visLayout.layoutSizes.iconHeight, 0)
                    val text = multiSession.sessionId
                    val textSize = visLayout.layoutSizes.lineSpacing
                    val color = multiSession.opaqueBlackArgb
                    val canvas = Canvas(bitmap)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.color = color
                    paint.textSize = textSize
                    paint.textAlign = Paint.Align.CENTER
                    paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

                    val bounds = Rect()
                    // Throws if sessionId is null.
                    paint.getTextBounds(text, 0, text!!.length, bounds)
                    val x = bitmap.width / 2
                    // y is the text baseline. Centring the bounds height centres the glyphs
                    // vertically. For example, a bitmap height of 48 with text bounds of 20 gives
                    // a baseline of 34, so the text spans 14..34 around the middle at 24. x needs
                    // no offset because the paint uses Align.CENTER.
                    val y = (bitmap.height + bounds.height()) / 2
                    canvas.drawText(text, x.toFloat(), y.toFloat(), paint)
                    val view = ImageView(visLayout.actionBarFrame.context)
                    view.setPadding(0, 5, 0, 0)
                    view.setImageBitmap(bitmap)
                    view.tag = "MultiSession"
                    view.isClickable = true
                    view.setOnClickListener(ClickHandler(visLayout, 2))
                    visLayout.addIconView((visLayout.buttonsContainer), view, false, null)
                }
            }
            23 -> {
                // Here target is the JSON string and argument is the Context, the reverse of how
                // the other modes use them.
                val json = target as String
                LicenseChecker.sendJsonToHcm(argument as Context, json);
            }
            else -> (target as ZebraLib).sendSetConfig(argument as Bundle)
        }
    }
}
