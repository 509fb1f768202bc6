package com.zalbevel.emulator;

import android.widget.PopupWindow;

/**
 * On dismiss, clears the popup's content view reference. Type 0 requires a FontChangerPopup and
 * any other type a WifiInfoPopup; a mismatch fails the cast.
 */
public final class PopupDismissListener
        implements PopupWindow.OnDismissListener
{
    public final int type;

    /**************************************************************************/

    public final PopupWindow target;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    @Override
    public final void onDismiss()
    {
        switch (this.type)
        {
        case 0:
        {
            ((FontChangerPopup)this.target).contentView = null;
            return;
        }
        default:
        {
            WifiInfoPopup mpw = (WifiInfoPopup)this.target;

            // stop the pending callback when the popup window is dismissed
            mpw.contentView.removeCallbacks(mpw.pendingRunnable);
            // Cleared only after removeCallbacks, because that call still needs the view.
            mpw.contentView = null;

            return;
        }
        }
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public PopupDismissListener(PopupWindow target, int type)
    {
        this.type = type;
        this.target = target;
    }
}
