/*
 * Attaches exception to cause as a suppressed throwable. SDK_INT is read by reflection, so a
 * failed lookup or a non-positive value gives null and takes the addSuppressed path. Only a known
 * level below KitKat goes to the superclass method.
 */
package app.suppression

import android.os.Build

public open class ThrowableSuppressor : f4.a_2() {

    public final override fun a(cause: Throwable, exception: Throwable) {
        val sdkVersion = SdkVersion.sdkInt
        if (sdkVersion != null && sdkVersion < Build.VERSION_CODES.KITKAT) {
            // addSuppressed is only available from KitKat on.
            super.a(cause, exception)
        } else {
            @Suppress("NewApi")
            cause.addSuppressed(exception)
        }
    }

    private object SdkVersion {
        val sdkInt: Int? = try {
            val versionClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntField = versionClass.getField("SDK_INT")
            sdkIntField.get(null) as? Int
        } catch (unused: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
