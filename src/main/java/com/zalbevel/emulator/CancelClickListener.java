/*
 * Click handler for the font popup's cancel button. It dismisses the popup without posting a font
 * change, so the typed size and chosen font are dropped. Dismissing runs the popup's dismiss
 * listener, which FontChangerPopup sets to clear its content view.
 */
package com.zalbevel.emulator;

import android.view.View;

public final class CancelClickListener
        implements View.OnClickListener
{
    public final FontChangerPopup fontChanger;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public CancelClickListener(FontChangerPopup fontChanger)
    {
        this.fontChanger = fontChanger;
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    @Override
    public final void onClick(View v)
    {
        this.fontChanger.dismiss();
    }
}
