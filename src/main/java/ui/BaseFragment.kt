/*
 * A base fragment that fetches the ConfigurationManager instance when constructed and makes
 * onAttach final, so subclasses cannot override it.
 */
package ui

import android.content.Context
import androidx.fragment.app.Fragment
import config.ConfigurationManager

open class BaseFragment : Fragment() {
    init {
        // Obtains the shared application instance
        val appInstance: ConfigurationManager = ConfigurationManager.getInstance()
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
    }
}
