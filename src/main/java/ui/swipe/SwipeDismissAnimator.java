/*
 * Implements d_2's one method for a material SwipeDismissBehavior, returning whether the view was
 * moved out.
 */
package ui.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import h0.d_2;

/**
 * Dismiss action: if the behavior allows it, slides the view out by its own width
 * in the dismiss direction and makes it transparent.
 */
public final class SwipeDismissAnimator implements d_2 {
    public final SwipeDismissBehavior swipeBehavior;

    public SwipeDismissAnimator(SwipeDismissBehavior swipeBehavior) {
        this.swipeBehavior = swipeBehavior;
    }

    @Override public boolean a(View child) {
        final SwipeDismissBehavior b = swipeBehavior;
        // When b.s returns false, nothing moves and false is returned.
        if (b.s(child)) {
            boolean direction;
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRtl = child.getLayoutDirection() == 1;
            // direction is true for b.c 0 with right-to-left layout or for b.c 1 with
            // left-to-right layout; every other combination, including any other b.c, leaves it
            // false.
            if (b.c == 0) {
                if (isRtl) {
                    direction = true;
                } else {
                    direction = false;
                }
            } else {
                if (b.c == 1) {
                    if (!isRtl) {
                        direction = true;
                    } else {
                        direction = false;
                    }
                } else {
                    direction = false;
                }
            }

            int width = child.getWidth();
            // True shifts the view left by its width and false shifts it right: a 400-wide view
            // moves by -400 or +400.
            if (direction) {
                width = -width;
            }
            child.offsetLeftAndRight(width);
            child.setAlpha(0.0F);
            return true;
        }
        return false;
    }
}
