/*
 * Moves a tab indicator between two tabs with curved easing, so its two edges travel at different
 * speeds. The leading edge follows a sine curve and the trailing edge a one-minus-cosine curve.
 * This stretches the indicator mid-move and brings it back to size at the end, while its vertical
 * bounds stay unchanged.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class CurvedTabIndicatorInterpolator extends TabIndicatorInterpolator
{
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View view, View view2, float fraction, Drawable indicator)
    {
        RectF startBounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, view);
        RectF endBounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, view2);
        float leftFraction;
        float rightFraction;

        // Example at fraction 0.5: the curves give about 0.293 and 0.707. Moving right, the left
        // edge has covered 29% of its distance and the right edge 71%.
        if (startBounds.left < endBounds.left)
        {
            // Animate to the right
            leftFraction = (float) (1 - Math.cos(fraction * Math.PI / 2));
            rightFraction = (float) Math.sin(fraction * Math.PI / 2);
        } else
        {
            // Animate to the left
            leftFraction = (float) Math.sin(fraction * Math.PI / 2);
            rightFraction = (float) (1 - Math.cos(fraction * Math.PI / 2));
        }

        int startLeft = (int) startBounds.left;
        int endLeft = (int) endBounds.left;
        // Tab bounds are cast to int before interpolating, so fractional pixels are dropped.
        int left = startLeft + Math.round(leftFraction * (endLeft - startLeft));
        int top = indicator.getBounds().top;

        int startRight = (int) startBounds.right;
        int endRight = (int) endBounds.right;
        int right = startRight + Math.round(rightFraction * (endRight - startRight));
        int bottom = indicator.getBounds().bottom;

        indicator.setBounds(left, top, right, bottom);
    }
}
