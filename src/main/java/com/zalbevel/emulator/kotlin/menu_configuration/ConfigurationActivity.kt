/*
 * Shows the application settings screen under a custom action bar and handles title-bar menu
 * choices delivered over EventBus. onCreate configures the screen, registers for events, sets up
 * the menu and loads the settings fragment; onDestroy unregisters. A menu choice can close the
 * screen, ask for confirmation before clearing licenses, or start a kiosk reset on Zebra devices.
 */
package com.zalbevel.emulator.kotlin.menu_configuration

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import actionbar.ActionBarController
import app.dialogs.ActionDispatcher
import app.dialogs.MessageDialog2
import app.dialogs.TerminalActivity
import settings.ActivityCallbacks
import app.process.settings.ApplicationSettingsFragment
import app.process.settings.MenuFilterCallbacks
import com.zalbevel.emulator.KioskCallbacks
import com.zalbevel.emulator.R
import com.zalbevel.emulator.events.UIEventTitleBarMenuClicked
import com.zalbevel.emulator.kiosk.KioskFunctions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfigurationActivity : TerminalActivity() {
    lateinit var customActionBar: ActionBarController
    lateinit var breadCrumb: TextView
    var kioskFunctions : KioskFunctions? = null
    companion object {
        const val RESTART_CODE = 0
    }
    override fun onCreate(savedInstanceState : Bundle?) {
        
        layoutState.configureScreen(this)
        
        super.onCreate(savedInstanceState)
        scheduleDisplayOff(-1, false)
        setContentView(R.layout.activity_configuration)
    
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // finished activity and goes on delivering events to it.
        EventBus.getDefault().register(this)
        customActionBar = ActionBarController(this)
        customActionBar.showStatusMessage(300, true)
        customActionBar.setKeyboardVisible(false)
        customActionBar.toolbarHelper.defaultMenuRes = R.menu.actionbar_menu_configuration
    
        // Exact string match: on any other maker the kiosk reset item is hidden, so its branch
        // below is reached only on these devices.
        if (Build.MANUFACTURER != "Zebra Technologies") {
            customActionBar.toolbarHelper.hiddenItemIds = intArrayOf(R.id.popup_reset_zebra_kiosk)
        }
    
        breadCrumb = findViewById(R.id.breadcrumb)
        breadCrumb.setText("")
    
        val callback = MenuFilterCallbacks(this)
        // false makes the callbacks cover only fragments held directly by this manager, not nested
        // ones.
        supportFragmentManager.registerFragmentLifecycleCallbacks(callback, false)
    
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentHolder, ApplicationSettingsFragment())
                .commit()
    
    }
    
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    
    /**
     * MAIN mode runs the handler on the UI thread, which finishing the activity and showing
     * dialogs require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventTitleBarMenuClicked(event: UIEventTitleBarMenuClicked) {
        
        when (event.menuId) {
            R.id.popup_exit -> {
                finish()
            }
            
            R.id.popup_clear_license -> {
                // ask to clear all licenses
                var string = layoutState.getString(615)
                // HTML rendering treats plain newlines as spaces, so they become <br> to keep the
                // message's line breaks.
                string = string.replace("\n", "<br>", false)
    
                // API 24 and later take a mode flag; older releases only offer the one-argument
                // form.
                val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(string)
                }
    
                val dlg = MessageDialog2(this)
                dlg.title = dlg.resources.getString(102)
                dlg.messageType = 1
                // The plain text stays empty; the visible content comes from htmlMessage when
                // parsing gave a result.
                dlg.setMessage("")
                
                if (html != null) {
                    dlg.htmlMessage = html
                }
                
                dlg.negativeCallback = KioskCallbacks(1)
                dlg.positiveCallback = MessageDialog2.PositiveCallback(ActionDispatcher(this, 2)::onPositive)
                dlg.show()
            }
            
            R.id.popup_reset_zebra_kiosk -> {
                // Each selection builds a new KioskFunctions, replacing the one held from any
                // earlier selection.
                kioskFunctions = KioskFunctions(this, ActivityCallbacks(this))
                kioskFunctions?.connectEmdk()
            }
        }
    }
}
