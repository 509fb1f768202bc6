/*
 * Step handler for the font popup's size buttons: type 0 shrinks the size and any other type grows
 * it. It starts from the clamped getFontSize value and writes the result back to the field. The
 * popup's text watcher then resizes the preview.
 */
package com.zalbevel.emulator;

import android.view.View;

public final class FontSizeClickListener
        implements View.OnClickListener
{
    public final int type;

    public final FontChangerPopup fontChanger;

    /**************************************************************************/

    @Override
    public final void onClick(View v)
    {
        switch (type)
        {
        case 0:
        {
            int i = fontChanger.getFontSize();
            // Steps are 2 above 15 and 1 otherwise. So 16 goes down to 14, 15 goes to 14, and 10
            // stays 10 after the floor.
            i -= (i > 15 ? 2 : 1);
            if (i < 10)
            {
                i = 10;
            }
            fontChanger.fontSizeInput.setText(String.valueOf(i));
            break;
        }
        default:
        {
            int i = fontChanger.getFontSize();
            i += (i > 15 ? 2 : 1);
            if (i > 65)
            {
                i = 65;
            }
            fontChanger.fontSizeInput.setText(String.valueOf(i));
            break;
        }
        }
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public FontSizeClickListener(FontChangerPopup fontChanger, int type)
    {
        this.type = type;
        this.fontChanger = fontChanger;
    }
}
