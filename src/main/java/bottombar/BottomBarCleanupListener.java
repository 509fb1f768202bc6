/*
 * Listens to an animation on one BottomAppBar and sets the bar's z0 field to null when the
 * animation ends. The start callback only touches the bar.
 */
package bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomBarCleanupListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomBarCleanupListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        bar.getClass();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so z0 is cleared on both a normal
        // finish and a cancelled one.
        bar.z0 = null;
    }

}
