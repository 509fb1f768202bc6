/*
 * Handles the font popup's apply button by checking the typed size against the 10 to 65 range. An
 * unreadable or out-of-range value only rewrites the field and keeps the popup open, so the user
 * sees the corrected size before applying again.
 */
package com.zalbevel.emulator;

import org.greenrobot.eventbus.EventBus;
import android.view.View;

import com.zalbevel.emulator.events.UIEventChangeFont;

// Applies the chosen font name and size, or corrects an invalid size first.
public final class ApplyFontClickListener
        implements View.OnClickListener
{
    public final FontChangerPopup fontChanger;

    /**************************************************************************/

    @Override
    public final void onClick(View v)
    {
        FontChangerPopup p = fontChanger;

        // -1 marks a failed parse, so empty or non-numeric text becomes 20. A typed -1 also lands
        // here and becomes 20, not 10.
        int fontSize = -1;
        try
        {
            fontSize = Integer.valueOf(p.fontSizeInput.getText().toString());
        }
        catch (Exception ignored)
        {
            // nothing.
        }

        if (fontSize == -1)
        {
            p.fontSizeInput.setText("20");
        }
        else if (fontSize < 10)
        {
            p.fontSizeInput.setText("10");
        }
        else if (fontSize > 65)
        {
            p.fontSizeInput.setText("65");
        }
        else
        {
            // getFontSize parses the field again and clamps it. Here the value is already in
            // range.
            UIEventChangeFont e = new UIEventChangeFont(p.fontName, p.getFontSize());
            EventBus.getDefault().post(e);
            p.dismiss();
        }
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public ApplyFontClickListener(FontChangerPopup fontChanger)
    {
        this.fontChanger = fontChanger;
    }
}
