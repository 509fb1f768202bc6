package fr.daltevio.libraries.licensing

import android.content.Context
import android.content.SharedPreferences

/** The private preference store of the licensing library and of the keys the app keeps apart from its settings. */
class SecurePreferences {
    object SecurePref {
        @JvmStatic
        fun getSecurePreferences(context: Context): SharedPreferences? =
            context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE)
    }
}
