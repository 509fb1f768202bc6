/*
 * Manages the caption line under a TextInputLayout, which shows either an error view (state 1), a
 * helper view (state 2) or nothing (state 0). Caption views go into a horizontal LinearLayout that
 * is created on first use. Error views sit inside a FrameLayout that fills the spare width.
 * updateCaptionState moves from one state to another, either with a fade and slide AnimatorSet or
 * directly, and then refreshes the input layout. pendingState is the state being moved to, and
 * captionState is the state shown. With animation, captionState changes only when the animation
 * ends.
 */
package material.textfield

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.b0_2
import com.google.android.material.textfield.TextInputLayout
import com.zalbevel.emulator.R
import resources.ColorResources
import animation.Interpolators

class IndicatorViewController(val inputLayout: TextInputLayout) {
    val context = inputLayout.context
    /**
     * Distance above its resting place from which an incoming caption slides down.
     */
    val captionTranslationY = context.resources
        .getDimensionPixelSize(R.dimen.design_textinput_caption_translate_y).toFloat()

    var errorView: b0_2? = null
    var helperView: b0_2? = null

    var captionLayout: LinearLayout? = null
    /**
     * Number of caption views added and not yet removed; the caption layout is hidden when it
     * returns to 0.
     */
    var captionCount: Int = 0
    var errorFrame: FrameLayout? = null
    /**
     * Non-null only while a caption animation runs; the end listener clears it.
     */
    var currentAnimator: Animator? = null

    /**
     * Both states use 0 for none, 1 for error and 2 for helper, the same mapping as
     * getCaptionView.
     */
    var pendingState = 0
    var captionState = 0

    var errorText: CharSequence? = null
    var errorEnabled = false

    var hintText: CharSequence? = null
    var hintMaxLength = 0

    var errorTextColor: ColorStateList? = null

    var helperText: CharSequence? = null
    var helperTextEnabled = false

    var helperTextAppearance = 0
    var helperTextColor: ColorStateList? = null
    var typeface: Typeface? = null


    /**
     * True only when the error state is the target and there is an error view with non-empty text.
     */
    val shouldShowError: Boolean
        get() = pendingState == 1 && errorView != null && !TextUtils.isEmpty(errorText)

    fun updateCaptionState(fromState: Int, toState: Int, animate: Boolean) {
        if (fromState == toState) return

        if (animate) {
            val captionAnimation = AnimatorSet()
            currentAnimator = captionAnimation
            val animatorSet = ArrayList<Animator>()
            addCaptionAnimators(
                animatorSet,
                helperTextEnabled, helperView, 2,
                fromState, toState
            )
            addCaptionAnimators(
                animatorSet,
                errorEnabled, errorView, 1,
                fromState, toState
            )
            kotlin.jvm.internal.c.j2(captionAnimation, animatorSet)
            // Captured now so that the listener works on the views of this switch, whatever the
            // fields hold later.
            val fromView = getCaptionView(fromState)
            val toView = getCaptionView(toState)
            captionAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    if (toView != null) {
                        // Made visible at the start so that the fade-in of the incoming view can
                        // be seen.
                        toView.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animator: Animator) {
                    // onAnimationEnd also runs after a cancel, so a cancelled switch still leaves
                    // captionState at its target state.
                    captionState = toState
                    currentAnimator = null

                    if (fromView != null) {
                        fromView.visibility = View.INVISIBLE
                        if (fromState == 1) {
                            // The error text is cleared only after it has faded out, so it stays
                            // readable during the fade.
                            errorView?.text = null
                        }
                    }

                    if (toView != null) {
                        // Resets the values the animators changed, so the view ends fully shown in
                        // place.
                        toView.translationY = 0f
                        toView.alpha = 1f
                    }
                }
            })
            captionAnimation.start()
        } else {
            // No animations - just set visibilities/text.
            if (fromState != toState) {
                // State 0 has no view, so there is nothing to show or hide for it.
                if (toState != 0) {
                    val view = getCaptionView(toState)
                    if (view != null) {
                        view.visibility = View.VISIBLE
                        view.alpha = 1f
                    }
                }
                if (fromState != 0) {
                    val view = getCaptionView(fromState)
                    if (view != null) {
                        view.visibility = View.INVISIBLE
                        if (fromState == 1) {
                            view.text = null
                        }
                    }
                }
                captionState = toState
            }
        }

        // Lastly, update the dependent views

        inputLayout.q()
        // These run right after the animation starts, so captionState may still equal fromState
        // while they run.
        inputLayout.s(animate, false)
        inputLayout.z()
    }

    fun getCaptionView(captionViewState: Int): TextView? {
        when (captionViewState) {
            1 -> return errorView
            2 -> return helperView
            else -> return null
        }
    }

    fun cancelCaptionAnimation() {
        if (currentAnimator != null) {
            // Cancelling fires onAnimationEnd, which applies the target state of the interrupted
            // switch.
            currentAnimator!!.cancel()
        }
    }

    fun shouldAnimateCaptionChange(view: TextView?, newCaptionText: CharSequence?): Boolean {
        // Animates only a laid-out, enabled layout, and only when the state differs or the view's
        // text would change. For example, with pending and shown state both 2 and the same helper
        // text, this returns false.
        return (inputLayout.isLaidOut
                && inputLayout.isEnabled
                && (pendingState != captionState ||
                view == null || !TextUtils.equals(view.text, newCaptionText)))
    }

    fun adjustPadding() {
        if (captionLayout == null || inputLayout.editText == null) return

        val isRtl = ColorResources.isRtl(context)
        val editText = inputLayout.editText!!

        // In RTL the start, top and end padding come from dimension resources. Otherwise start and
        // end follow the edit text's own padding and top uses the default value. Bottom is always
        // 0.
        val postTxtSpacePx = if (isRtl) {
            context.resources.getDimensionPixelSize(R.dimen.material_helper_text_font_1_3_padding_horizontal)
        } else {
            editText.paddingStart
        }
        val postTxtSpaceTop = context.resources.getDimensionPixelSize(R.dimen.material_helper_text_default_padding_top)
        val postTxtSpaceTopRtl = if (isRtl) {
            context.resources.getDimensionPixelSize(R.dimen.material_helper_text_font_1_3_padding_top)
        } else {
            postTxtSpaceTop
        }
        val postTxtSpaceEnd = editText.paddingEnd
        val postTxtSpaceEndRtl = if (isRtl) {
            context.resources.getDimensionPixelSize(R.dimen.material_helper_text_font_1_3_padding_horizontal)
        } else {
            postTxtSpaceEnd
        }
        captionLayout!!.setPaddingRelative(
            postTxtSpacePx, postTxtSpaceTopRtl, postTxtSpaceEndRtl,
            0
        )
    }

    fun addCaptionView(captionView: TextView, captionType: Int) {
        // The caption layout and error frame are built only on the first call and then reused.
        if (captionLayout == null && errorFrame == null) {
            val ctx = context
            captionLayout = LinearLayout(ctx)
            captionLayout!!.orientation = LinearLayout.HORIZONTAL
            inputLayout.addView(
                captionLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Frame wrapping the error view.
            errorFrame = FrameLayout(ctx)
            // Width 0 with weight 1 makes the error frame take all the width left over by other
            // captions.
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

            captionLayout!!.addView(errorFrame, lp)

            if (inputLayout.editText != null) {
                adjustPadding()
            }
        }

        // Types 0 and 1 go into the error frame. Any other type is appended after the frame at its
        // own width, so a helper added after an error sits beside it.
        if (captionType == 0 || captionType == 1) {
            errorFrame!!.visibility = View.VISIBLE
            errorFrame!!.addView(captionView)
        } else {
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            captionLayout!!.addView(captionView, lp)
        }

        captionLayout!!.visibility = View.VISIBLE
        captionCount++
    }

    fun removeCaptionView(captionView: TextView, captionViewType: Int) {
        if (captionLayout == null) return

        // Since captionView is inside an errorFrame, we need to remove this instead.
        var redefTarget: ViewGroup = captionLayout!!

        // Error-type views were added to the error frame, so they must be removed from it, not
        // from the caption layout.
        if (captionViewType == 0 || captionViewType == 1) {
            if (errorFrame != null) redefTarget = errorFrame!!
        }

        redefTarget.removeView(captionView)

        // Mirrors the increment in addCaptionView, so removing the last caption hides the whole
        // caption line.
        captionCount--
        if (captionCount == 0) captionLayout!!.visibility = View.GONE
    }

    fun addCaptionAnimators(
        animatorSet: ArrayList<Animator>, captionEnabled: Boolean, captionView: TextView?,
        captionType: Int, captionState: Int, captionViewState: Int,
    ) {
        if (captionView == null || !captionEnabled) return

        // The parameter names differ, but captionState is the source state and captionViewState
        // the target. Only the view that leaves or enters is animated. From 1 to 2, the helper
        // fades in and slides from -captionTranslationY to 0, while the error only fades out.
        if (captionType == captionState || captionType == captionViewState) {
            val isVisible = captionType == captionViewState
            // With a single value, ofFloat starts from the view's current alpha, so an interrupted
            // fade continues from where it stopped.
            val alphaAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
                captionView, View.ALPHA,
                if (isVisible) 1f else 0f
            )
            alphaAnimator.duration = 167
            alphaAnimator.interpolator = Interpolators.fastOutSlowIn
            animatorSet.add(alphaAnimator)
            if (captionViewState == captionType) {
                val translationAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
                    captionView,
                    View.TRANSLATION_Y,
                    -captionTranslationY,
                    0f
                )
                translationAnimator.duration = 217
                translationAnimator.interpolator = Interpolators.linearOutSlowIn
                animatorSet.add(translationAnimator)
            }
        }
    }

    /**
     * -1 when no error view exists.
     */
    val errorViewTextColor: Int
        get() = if (errorView != null) errorView!!.currentTextColor else  -1

    fun clearError() {
        errorText = null
        // Cancelling first lets the end listener settle captionState before the check below.
        cancelCaptionAnimation()
        // Only a shown error changes the target: to the helper if it is enabled and has text,
        // otherwise to none. In any other state pendingState is left as it is.
        if (captionState == 1) {
            pendingState = if (helperTextEnabled && !TextUtils.isEmpty(helperText)) {
                2
            } else {
                0
            }
        }

        // Animation is decided by comparing the error view's text with null, the text it will
        // have.
        updateCaptionState(
            captionState,
            pendingState,
            shouldAnimateCaptionChange(errorView, null)
        )
    }
}
