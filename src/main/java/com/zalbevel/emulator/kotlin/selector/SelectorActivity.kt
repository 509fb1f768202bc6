/*
 * Shows ConcreteFragment under an action bar after applying the shared configuration to the
 * screen. It registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.zalbevel.emulator.kotlin.selector

import android.os.Bundle
import actionbar.ActionBarController
import app.dialogs.TerminalActivity
import com.zalbevel.emulator.R
import com.zalbevel.emulator.events.UIEventTitleBarMenuClicked
import config.ConfigurationManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.ConcreteFragment

class SelectorActivity : TerminalActivity() {
    private val preferences: ConfigurationManager = ConfigurationManager.getInstance()
    override fun onCreate(savedInstanceState : Bundle?) {
        preferences.configureScreen(this)
        super.onCreate(savedInstanceState)
        scheduleDisplayOff(-1, false)
        EventBus.getDefault().register(this)
        // Built only for what its constructor does to this activity; the instance is not kept.
        ActionBarController(this)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentHolder, ConcreteFragment())
                .commit()
    }
    
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventTitleBarMenuClicked(event: UIEventTitleBarMenuClicked) {
    }
}
