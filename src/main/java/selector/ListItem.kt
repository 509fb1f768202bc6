package selector

import android.graphics.drawable.Drawable

/**
 * One row of the profile, process or host list; type is 1 for a profile, 2 for a process and
 * 4 for a host.
 */
class ListItem(@JvmField val id: Int, @JvmField val type: Int, @JvmField val label: String?) {
    @JvmField
    var subtitle: String? = null

    @JvmField
    var icon: Drawable? = null
}
