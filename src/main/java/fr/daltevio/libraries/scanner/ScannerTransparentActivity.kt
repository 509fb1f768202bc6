/*
 * Transparent activity that reports its own lifecycle as broadcasts and closes when it receives a
 * matching exit broadcast. The launching intent's pkgName and category extras set the action and
 * category of each outgoing broadcast, and the activity listens for action pkgName plus ".EXIT"
 * with that category. A true show extra reveals the progress bar. onPause and onStop always
 * broadcast, but onStart and onResume broadcast only after a pause or stop has happened.
 */
package fr.daltevio.libraries.scanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.zalbevel.emulator.R

open class ScannerTransparentActivity : AppCompatActivity() {

    /* VARS */
    private var exitReceiver: ExitReceiver? = null
    private var wasPaused: Boolean = false
    private var pkgName = ""
    private var category = ""

    /* LISTENERS */
    inner class ExitReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver unregisters itself and nulls the field, so onDestroy's null check skips
            // a second unregister.
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver)
                exitReceiver = null
            }
            finish()
            // Zero animations make the close look instant.
            overridePendingTransition(0, 0)
        }
    }

    /* OVERRIDE */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transparent)

        /* Get extras from intent */
        pkgName = intent?.extras?.getString("pkgName") ?: ""
        category = intent?.extras?.getString("category") ?: ""
        val show: Boolean = intent?.extras?.getBoolean("show") ?: false
        if (show)
            (findViewById<View>(R.id.progressBar) as ProgressBar).visibility =
                View.VISIBLE

        /* Register broadcast */
        exitReceiver = ExitReceiver()
        // For example, pkgName "com.example" listens for "com.example.EXIT", and the sender must
        // also add the same category.
        val i = IntentFilter("$pkgName.EXIT")
        i.addCategory(category)
        registerReceiver(
            exitReceiver,
            i
        )
    }

    public override fun onDestroy() {
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver)
            exitReceiver = null
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so only the exit broadcast closes the activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    public override fun onPause() {
        val intent = Intent(pkgName)
        intent.addCategory(category)
        intent.putExtra("onPause", true)
        sendBroadcast(intent)
        wasPaused = true
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        // wasPaused is never reset, so the first resume after creation is silent and every later
        // one broadcasts.
        if (wasPaused) {
            val intent = Intent(pkgName)
            intent.addCategory(category)
            intent.putExtra("onResume", true)
            sendBroadcast(intent)
        }
    }

    public override fun onStart() {
        super.onStart()
        if (wasPaused) {
            val intent = Intent(pkgName)
            intent.addCategory(category)
            intent.putExtra("onStart", true)
            sendBroadcast(intent)
        }
    }

    public override fun onStop() {
        val intent = Intent(pkgName)
        intent.addCategory(category)
        intent.putExtra("onStop", true)
        sendBroadcast(intent)
        wasPaused = true
        super.onStop()
    }

    companion object {
        /* CONSTS */
        private const val TAG = "ScannerTransparentActivity"
    }
}
