/*
 * A radio button whose context is theme-wrapped before construction. It reads its button tint and
 * a use-material-tint flag from the radio-button style attributes. If the flag is set and no tint
 * exists when the button is attached, it builds a four-state tint list from theme colors. That
 * tint list is cached after the first build.
 */
package radio

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.r_2
import com.zalbevel.emulator.R
import kotlin.jvm.internal.c
import overlay.ThemeOverlay
import resources.ColorResources
import styleables.StyleableAttrs
import theming.TypedArrays

class MaterialRadioButton(context: Context, attributeSet: AttributeSet?) :
    r_2(
        ThemeOverlay.wrap(
            context,
            attributeSet,
            R.attr.radioButtonStyle,
            R.style.Widget_MaterialComponents_CompoundButton_RadioButton
        ),
        attributeSet
    ) {
    var materialTintList: ColorStateList? = null
    var useMaterialTint: Boolean

    init {
        val context = getContext()
        val typedArray = TypedArrays.obtainAttributes(
            context,
            attributeSet,
            StyleableAttrs.RADIO_BUTTON_ATTRS,
            R.attr.radioButtonStyle,
            R.style.Widget_MaterialComponents_CompoundButton_RadioButton
        )

        // Index 0 of RADIO_BUTTON_ATTRS is an explicit tint; if present, it also blocks the theme
        // tint at attach time.
        if (typedArray!!.hasValue(0)) {
            setButtonTintList(ColorResources.getColorStateList(context, typedArray, 0))
        }

        // Index 1 is the material-tint flag, false when absent; the TypedArray is recycled only
        // after both reads.
        useMaterialTint = typedArray.getBoolean(1, false)
        typedArray.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An explicit tint, from XML or from code before attach, takes precedence over the theme
        // colors.
        if (useMaterialTint && buttonTintList == null) {
            setUseMaterialThemeColors(true)
        }
    }

    fun setUseMaterialThemeColors(useMaterialThemeColors: Boolean) {
        this.useMaterialTint = useMaterialThemeColors
        // Passing false clears the button tint entirely rather than restoring any earlier tint.
        setButtonTintList(if (useMaterialThemeColors) getMaterialThemeColorsTintList() else null)
    }

    private fun getMaterialThemeColorsTintList(): ColorStateList {
        // Built once, on first use; later theme changes do not rebuild the cached list.
        if (materialTintList == null) {
            val controlActivated = c.w1(this, R.attr.colorControlActivated)
            val onSurface = c.w1(this, R.attr.colorOnSurface)
            val surface = c.w1(this, R.attr.colorSurface)
            // The four entries line up with STATE_SETS rows in order: enabled checked, enabled
            // unchecked, disabled checked, disabled unchecked.
            val stateColors =
                intArrayOf(
                    c.X1(surface, controlActivated, 1.0f),
                    c.X1(surface, onSurface, 0.54f),
                    c.X1(surface, onSurface, 0.38f),
                    c.X1(surface, onSurface, 0.38f)
                )
            materialTintList = ColorStateList(STATE_SETS, stateColors)
        }

        return materialTintList!!
    }

    companion object {
        /**
         * A negative attribute means that state must be absent, and ColorStateList uses the first
         * row that matches.
         */
        @JvmField
        val STATE_SETS =
            arrayOf(
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked)
            )
    }
}
