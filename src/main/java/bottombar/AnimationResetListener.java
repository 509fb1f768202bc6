/*
 * Listens to an animation on one BottomAppBar and sets the bar's y0 field to null when the
 * animation ends. The start callback only touches the bar.
 */
package bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class AnimationResetListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public AnimationResetListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        bar.getClass();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after onAnimationCancel, so y0 is cleared whether the
        // animation finishes or is cancelled.
        bar.y0 = null;
    }

}
