/*
 * Reads elevation overlay settings from the current theme once, at construction, into final
 * fields: whether the overlay is on, the overlay and surface colors, and the screen density.
 */
package app.elevation;

import android.content.Context;
import android.util.TypedValue;

import com.zalbevel.emulator.R;

import app.theme.ThemeAttrs;

public final class ElevationConfig {
    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float density;

    public ElevationConfig(Context context) {
        TypedValue tv = ThemeAttrs.resolveAttribute(context, R.attr.elevationOverlayEnabled);
        // True only if the attribute resolves to a boolean with nonzero data; a missing attribute,
        // or one of another type, leaves it false.
        this.enabled = tv != null && tv.type == TypedValue.TYPE_INT_BOOLEAN && tv.data != 0;

        tv = ThemeAttrs.resolveAttribute(context, R.attr.elevationOverlayColor);
        // An unresolved attribute yields 0, which as an ARGB color is fully transparent.
        this.overlayColor = tv != null ? tv.data : 0;

        tv = ThemeAttrs.resolveAttribute(context, R.attr.colorSurface);
        this.surfaceColor = tv != null ? tv.data : 0;

        // Scale from dp to pixels, e.g. 2.0 turns 4dp into 8px.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
