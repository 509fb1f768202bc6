/*
 * Loads a keyboard grid from an XML resource and creates every key as a CustomKey, which can carry
 * a style and is hidden by zero width. The caller can also override the height the keyboard
 * reports.
 */
package app.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import keyboard.style.StyleCache;

// ==================================================================================================================
public final class LayoutKeyboard extends Keyboard
{
    /**
     * A value of 0 keeps the XML height; CustomKeyboardView stores the view height here.
     */
    public int layoutType;

    public LayoutKeyboard( final Context context, final int id )
    {
        super( context, id );
        this.layoutType = 0;
    }

// ==================================================================================================================
    @Override
    public final Key createKeyFromXml
    (
         final Resources res,
         final Row row,
         final int x,
         final int y,
         final XmlResourceParser parser
    )
    {
        // Keyboard's parser calls this for each key in the XML, so every key of this layout is a
        // CustomKey.
        return new CustomKey( res, row, x, y, parser );
    }

    // a non-zero value replaces the height computed from the XML layout
    @Override
    public final int getHeight()
    {
        return this.layoutType == 0 ? super.getHeight() : this.layoutType;
    }

// ==================================================================================================================
    public static final class CustomKey extends Keyboard.Key
    {
        /**
         * Style set by CustomKeyboardView; null when the style name was not found.
         */
        public StyleCache.StyleEntry style;

// ------------------------------------------------------------------------------------------------------------------
        public CustomKey( Resources res, Row parent, int x, int y, XmlResourceParser parser )
        {
            super( res, parent, x, y, parser );
        }

// == tests =========================================================================================================
        // keys hidden behind a column span have zero width and never hit
        @Override
        public final boolean isInside( int x, int y ) {
            return ((this.width != 0) && super.isInside( x, y));
        }
    }
}
