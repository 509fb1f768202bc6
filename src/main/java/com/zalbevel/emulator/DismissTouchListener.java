/*
 * Touch listener that closes the WifiInfoPopup it was built with. Because it returns true, the
 * view it is set on never handles a touch itself. Every event of a gesture, not just the first,
 * calls dismiss again.
 */
package com.zalbevel.emulator;

import android.view.MotionEvent;
import android.view.View;

public final class DismissTouchListener
        implements View.OnTouchListener
{
    public final WifiInfoPopup owner;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public DismissTouchListener(WifiInfoPopup owner)
    {
        this.owner = owner;
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    // dismiss the popup on any touch and consume the event
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        this.owner.dismiss();
        return true;
    }
}
