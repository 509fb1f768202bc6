/*
 * Finishes a menu animation on a BottomAppBar. Unless the animation was cancelled, it inflates any
 * pending menu id held in the bar's D0 field. It then calls the bar's v method with the menu view,
 * the id, the flag and whether a swap took place.
 */
package bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuRestoreListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;
    public final ActionMenuView menuView;
    public final int menuId;
    public final boolean restoreFlag;

    public boolean cancelled;

    public MenuRestoreListener(BottomAppBar bar, ActionMenuView menuView, int menuId, boolean restoreFlag) {
        this.bar = bar;
        this.menuView = menuView;
        this.menuId = menuId;
        this.restoreFlag = restoreFlag;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so this check keeps a
        // cancelled animation from applying the menu.
        if (cancelled) return;

        BottomAppBar bar = this.bar;

        int pendingMenu = bar.D0;
        boolean replaceMenu = pendingMenu != 0;
        if (pendingMenu != 0) {
            // Zeroing D0 before inflating marks the pending menu as consumed, so a later end
            // callback finds nothing to swap.
            bar.D0 = 0;
            bar.getMenu().clear();
            bar.k(pendingMenu);
        }

        bar.v(menuView, menuId, restoreFlag, replaceMenu);
    }

}
