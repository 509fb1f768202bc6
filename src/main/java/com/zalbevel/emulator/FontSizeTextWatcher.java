/*
 * Keeps the font popup's preview in step with the size field. After every edit it reads the
 * clamped size and sets the preview's pixel size. The two earlier callbacks do nothing.
 */
package com.zalbevel.emulator;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

public final class FontSizeTextWatcher
        implements TextWatcher
{
    public final FontChangerPopup fontChanger;

    /**************************************************************************/

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // nothing.
    }

    /**************************************************************************/

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // nothing.
    }

    /**************************************************************************/

    // resize the example text to the entered font size
    @Override
    public final void afterTextChanged(Editable s)
    {
        FontChangerPopup fc = fontChanger;

        // The size is clamped before scaling, so typing 200 previews at 65. The product is
        // truncated: 13 at density 1.5 gives 19 px. An empty field previews at 20.
        int size = (int)(fc.getFontSize() * fc.displayMetrics.density);
        fc.exampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public FontSizeTextWatcher(FontChangerPopup fontChanger)
    {
        this.fontChanger = fontChanger;
    }
}
