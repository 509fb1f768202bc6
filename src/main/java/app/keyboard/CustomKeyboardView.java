/*
 * Builds one on-screen keyboard page and turns its key presses into key events for the hosting
 * activity. The constructor picks an XML grid from the page's layout code and sizes every cell
 * from the given view size. It then walks the grid keys in order and fills each one from the JSON
 * key at the same row and column, merging cells for column spans and attaching a cached style.
 * Finally it installs the layout, which also makes this view its own action listener. On a press,
 * onKey handles feedback and shift, and sendKey dispatches a down and an up event to the activity.
 */
package app.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonKey;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonKeyboard;
import com.zalbevel.emulator.service.EmulatorService;
import com.zalbevel.emulator.service.ZalbeVelService;

import config.ConfigurationManager;
import keyboard.style.KeyboardLayout;
import keyboard.style.StyleCache;

import java.util.HashMap;
import java.util.Optional;

// ==================================================================================================================
public final class CustomKeyboardView extends BaseKeyboardView
    implements
        KeyboardView.OnKeyboardActionListener
{
// == fields ========================================================================================================
    public final KeyboardLayout  keyboards;

    /**
     * Id and name of the JSON keyboard shown. They are set only at the end of the constructor, so
     * they stay 0 and null when the layout code is unknown.
     */
    public int                   keyboardId;
    public String                keyboardName;
    /**
     * Target of every dispatched key event; sendKey drops the event while this is null.
     */
    public       Activity      activity;
    public final Vibrator      vibrator;
    /**
     * Current shift state. It starts from the keyboard's capsReversed flag, the shift key toggles
     * it, and sendKey reads it to upper-case letters.
     */
    public       boolean       shifted;

    /**
     * Profile read on each key press for the vibration and sound settings.
     */
    public final Profile registry;

// ------------------------------------------------------------------------------------------------------------------
    public
    CustomKeyboardView
    (
        Activity                activity,
        KeyboardLayout keyboards,
        int                     index,
        int                     viewWidth,
        int                     viewHeight
    )
    {
        // The superclass receives the selected JSON keyboard and the layout's three flags before
        // any field here is set.
        super( activity, keyboards.keyboards[ index ], keyboards.rowsValid, keyboards.styleValid, keyboards.initialized );

        final JsonKeyboard[]      keyboardList = keyboards.keyboards;
        final JsonKeyboard keyboard     = keyboardList[ index ];

        this.keyboards    = keyboards;
        // Read from the service singleton, so the service and its profile must exist before any
        // page is built.
        this.registry     = ZalbeVelService.instance.profile;
        this.vibrator     = (Vibrator)activity.getSystemService( Context.VIBRATOR_SERVICE );
        this.shifted      = keyboard.capsReversed;
        this.activity     = activity;

        this.setPreviewEnabled( true );

// == define the keyboard rows ======================================================================================
        int                 scaledWidth;
        int                 scaledHeight;
        final int           extraSpace;
        final int           theRes;
        
        final boolean enableScale     = ConfigurationManager.INSTANCE.sideBarLayout;
        // Side-bar grids are used only when the side-bar setting is on, the rows are valid and the
        // layout is not yet initialized; every other case uses the full-width grids. Code 8
        // appears in both tables with different resources.
        if ( ! keyboards.initialized & enableScale & keyboards.rowsValid) {
            // Each case picks an XML grid and divides the view into equal cells: width by the
            // column count and height by the row count, both rounded down. Side grids keep no
            // extra width.
            switch( keyboards.layoutCodes[ index ] )
            {
                case 0:
                    theRes = R.xml.side_rows10cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 10;
                    extraSpace = 0;
                    break;
                case 1:
                    theRes = R.xml.side_rows6cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 6;
                    extraSpace = 0;
                    break;
                case 2:
                    theRes = R.xml.side_rows4cols3;
                    scaledWidth = viewWidth / 3;
                    scaledHeight = viewHeight / 4;
                    extraSpace = 0;
                    break;
                case 3:
                    theRes = R.xml.side_rows6cols2;
                    scaledWidth = viewWidth / 2;
                    scaledHeight = viewHeight / 6;
                    extraSpace = 0;
                    break;

                case 8:
                    theRes = R.xml.side_rows4cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 4;
                    extraSpace = 0;
                    break;

                case 10:
                    theRes = R.xml.side_rows5cols3;
                    scaledWidth = viewWidth / 3;
                    scaledHeight = viewHeight / 5;
                    extraSpace = 0;
                    break;
                case 11:
                    theRes = R.xml.side_rows8cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 8;
                    extraSpace = 0;
                    break;

                case 14:
                    theRes = R.xml.side_rows6cols3;
                    scaledWidth = viewWidth / 3;
                    scaledHeight = viewHeight / 6;
                    extraSpace = 0;
                    break;

                case 15:
                    theRes = R.xml.side_rows5cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 5;
                    extraSpace = 0;
                    break;

                case 20:
                    theRes = R.xml.side_rows15cols5;
                    scaledWidth = viewWidth / 5;
                    scaledHeight = viewHeight / 15;
                    extraSpace = 0;
                    break;

                case 21:
                    theRes = R.xml.side_rows16cols5;
                    scaledWidth = viewWidth / 5;
                    scaledHeight = viewHeight / 16;
                    extraSpace = 0;
                    break;

                default:
                    // An unknown code logs and leaves the constructor early, so no keyboard is set
                    // and the id and name keep their defaults.
                    ZalbeVelApi.INSTANCE.logInfo( "CustomKeyboardView", "keyboard type doesn't exist: "+keyboards.layoutCodes[ index ] );
                    return;
            }

        }
        else {
            // Full-width grids keep the width lost to rounding in extraSpace, which is later added
            // to the last key of each row. Example: viewWidth 1083 with code 4 gives cells 108
            // wide and an extraSpace of 1083 - 1080 = 3.
            switch( keyboards.layoutCodes[ index ] )
            {
                case 4:
                    theRes = R.xml.rows4cols10;
                    scaledWidth = viewWidth / 10;
                    scaledHeight = viewHeight / 4;
                    extraSpace = viewWidth - ((viewWidth / 10) * 10); //remaining space from rounding-down width/10
                    break;
                case 5:
                    theRes = R.xml.rows4cols6;
                    scaledWidth = viewWidth / 6;
                    scaledHeight = viewHeight / 4;
                    extraSpace = viewWidth - ((viewWidth / 6) * 6); //remaining space from rounding-down width/6
                    break;

                case 6:
                    theRes = R.xml.rows3cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 3;
                    extraSpace = viewWidth - ((viewWidth / 4) * 4); //remaining space from rounding-down width/4
                    break;

                case 7:
                    theRes = R.xml.small_rows2cols6;
                    scaledWidth = viewWidth / 6;
                    scaledHeight = viewHeight / 2;
                    extraSpace = viewWidth - ((viewWidth / 6) * 6);
                    break;

                case 8:
                    theRes = R.xml.rows4cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 4;
                    extraSpace = viewWidth - ((viewWidth / 4) * 4); // remaining space from rounding-down width/4
                    break;

                case 9:
                    theRes = R.xml.rows3cols5;
                    scaledWidth = viewWidth / 5;
                    scaledHeight = viewHeight / 3;
                    extraSpace = viewWidth - ((viewWidth / 5) * 5);
                    break;

                case 12:
                    theRes = R.xml.rows4cols8;
                    scaledWidth = viewWidth / 8;
                    scaledHeight = viewHeight / 4;
                    extraSpace = viewWidth - ((viewWidth / 8) * 8);
                    break;


                case 13:
                    theRes = R.xml.rows3cols6;
                    scaledWidth = viewWidth / 6;
                    scaledHeight = viewHeight / 3;
                    extraSpace = viewWidth - ((viewWidth / 6) * 6);
                    break;

                case 16:
                    theRes = R.xml.rows4cols5;
                    scaledWidth = viewWidth / 5;
                    scaledHeight = viewHeight / 4;
                    extraSpace = viewWidth - ((viewWidth / 5) * 5);
                    break;

                case 18:
                    theRes = R.xml.rows5cols15;
                    scaledWidth = viewWidth / 15;
                    scaledHeight = viewHeight / 5;
                    extraSpace = viewWidth - ((viewWidth / 15) * 15);
                    break;

                case 19:
                    theRes = R.xml.rows5cols16;
                    scaledWidth = viewWidth / 16;
                    scaledHeight = viewHeight / 5;
                    extraSpace = viewWidth - ((viewWidth / 16) * 16);
                    break;

                case 22:
                    theRes = R.xml.small_rows1cols4;
                    scaledWidth = viewWidth / 4;
                    scaledHeight = viewHeight / 1;
                    extraSpace = viewWidth - ((viewWidth / 4) * 4);
                    break;

                case 23:
                    theRes = R.xml.small_rows1cols5;
                    scaledWidth = viewWidth / 5;
                    scaledHeight = viewHeight / 1 ;
                    extraSpace = viewWidth - ((viewWidth / 5) * 5);
                    break;

                case 17:
                    theRes = R.xml.small_rows1cols6;
                    scaledWidth = viewWidth / 6;
                    scaledHeight = viewHeight / 1;
                    extraSpace = viewWidth - ((viewWidth / 6) * 6);
                    break;

                default:
                    ZalbeVelApi.INSTANCE.logInfo( "CustomKeyboardView", "keyboard type doesn't exist: "+keyboards.layoutCodes[ index ] );
                    return;
            }
        }

// == create the layout from XML & apply keyboard keys from JSON ====================================================
        final LayoutKeyboard keyboardLayout = new LayoutKeyboard( this.activity, theRes );
        // LayoutKeyboard reports a non-zero layoutType as its height, so the keyboard takes the
        // full view height instead of the height summed from the XML.
        keyboardLayout.layoutType = viewHeight;

        // row and col index the JSON key grid, colAlloc counts the XML cells in the row and so
        // sets x, skip counts the cells still covered by a span, and itm is the last key placed,
        // which is widened by extraSpace when its row ends.
        int rowEdge = -1, row = -1, col = -1, ckey;
        int skip  = 0, colAlloc = 0;
        final int keybdId   = keyboardList[ index ].id;
        Keyboard.Key itm = null;

        // Relies on getKeys listing keys row by row. A new row is detected when the XML y changes,
        // and rowEdge keeps the XML y because key.y is rewritten below.
        for ( Keyboard.Key key : keyboardLayout.getKeys() ) {
            if ( rowEdge != key.y )
            {
                ++row;
                // Widens the previous row's last real key before the counters reset.
                if ( itm != null )
                    itm.width += extraSpace;

                rowEdge = key.y;
                col     = -1;
                // Both start at -1 because they are incremented before first use.
                colAlloc = -1;
                skip    = 0;
            }

            ++col; ++colAlloc;
            // Cells covered by the previous key's span get zero width, which CustomKey treats as
            // never hit, and they consume no JSON key.
            if ( skip > 0 )
            {
                key.width = 0;
                --skip;
                continue;
            }

        // == apply values ==============================================================================================
            final JsonKeyboard keystyle = keyboardList[ index ];
            // The JSON row must hold one entry per key after spans are merged; a shorter row
            // throws ArrayIndexOutOfBoundsException here.
            final JsonKey   jsonKey  = keystyle.keys[ row ][ col ];

            // A span of n makes the key n cells wide and hides the next n-1 cells.
            skip         = jsonKey.colSpan - 1;
            key.width    = scaledWidth * jsonKey.colSpan;
            key.height   = scaledHeight;
            key.y        = scaledHeight * row;
            // Position comes from the cell grid, not from the XML.
            key.x        = scaledWidth * colAlloc;

            // Pulls col back so the hidden cells, which still increment it, do not skip a JSON
            // key. Example: JSON row [A span 2, B] on three XML cells. A at col 0 sets skip to 1
            // and col to -1, the hidden cell brings col to 0, and the third cell reads B at col 1
            // with x equal to two cell widths.
            col         -= skip;

            // The cast holds because LayoutKeyboard creates every key as a CustomKey.
            final LayoutKeyboard.CustomKey itmKey = (LayoutKeyboard.CustomKey) key;

            itmKey.sticky  = false;

            String label;
            // A hex label is read as a base-16 character code; text that does not parse is logged
            // and shown as X.
            if ( jsonKey.hexLabel == null )
                label = jsonKey.label;
            else {
                try {
                    label = String.valueOf( (char)Integer.parseInt( jsonKey.hexLabel, 16 ) );
                } catch ( NumberFormatException exc ) {
                    ZalbeVelApi.INSTANCE.logInfo("ZalbeVelKeyboard", "Cannot convert HexLabel: "+jsonKey.hexLabel);
                    label = "X";
                }
            }
            itmKey.label   = label;

            // look the style up in the prepared set first, then prepare it from the loaded styles
            final String styleName = jsonKey.resolveStyle( keystyle.defaultStyle, false );
            final StyleCache cache = StyleCache.instance;
            final SparseArray<HashMap<String, StyleCache.StyleEntry>> prepared = cache.pendingEntries;
            // Both per-id maps are expected to contain currentId, because get is called on their
            // result directly.
            StyleCache.StyleEntry styleEntry = prepared.get( cache.currentId ).get( styleName );

            if ( styleEntry == null )
            {
                styleEntry = cache.entries.get( cache.currentId ).get( styleName );
                if ( styleEntry == null )
                {
                    // With no style found, the key gets no style, no icon and the -111 second
                    // code.
                    ZalbeVelApi.INSTANCE.logInfo( "b", "1. Keyboard style does not exist: "+ styleName );
                    styleEntry = null;
                } else {
                    // Defaults are filled in once, when a style moves into the prepared set. Later
                    // keys with the same name take the prepared entry directly.
                    styleEntry.applyDefaults();
                    prepared.get( cache.currentId ).put( styleName, styleEntry );
                }
            }
            itmKey.style = styleEntry;

            // The second code is 0 for a plain-text style and -111 otherwise; onKey compares the
            // second received code against the same -111.
            if ( itmKey.style != null && itmKey.style.plainText ) ckey = 0; else ckey = -111;
            itmKey.codes = new int[]{ jsonKey.getScanCodeValue(), ckey };
            try {
					// With no style, reading icon throws, and the catch leaves the key without an
					// icon.
					itmKey.icon = itmKey.style.icon;
            } catch ( NullPointerException exc ) { itmKey.icon = null; }

            itm = key;
        }

        // The loop widens a row's last key only when the next row starts, so the final row is
        // handled here.
        if ( itm != null )
            itm.width += extraSpace;


// == configure the keyboard ========================================================================================
        this.setKeyboard( keyboardLayout );
        // setShifted reports whether the state changed, and only then are the keys redrawn; a full
        // redraw follows in either case.
        if ( this.currentKeyboard != null )
            if ( this.currentKeyboard.setShifted( this.shifted ) ) invalidateAllKeys();
        this.invalidateAllKeys();

// == set props =====================================================================================================
        final JsonKeyboard keystyle = keyboardList[ index ];
        this.keyboardId   = keystyle.id;
        this.keyboardName = keystyle.name;
    }

// ------------------------------------------------------------------------------------------------------------------
    @Override
    public int getId()
    {
        // Overrides View.getId so it returns the JSON keyboard id instead of the view id.
        return this.keyboardId;
    }

    public String getLabel()
    {
        return this.keyboardName;
    }

// == the logic =====================================================================================================
    public final
    void sendKey( int pressRelease, int code, boolean upperCaseable )
    {
        Activity cxt = this.activity;
        if ( cxt == null ) return;

        if ( this.shifted && upperCaseable )
        {
            // Only letters change case, so 'a' (97) becomes 'A' (65) while digits and symbols pass
            // through unchanged.
            if (Character.isLetter( code )) code = Character.toUpperCase( (char)code );
        }

        long time = System.currentTimeMillis();

        // The device id depends on the layout's initialized flag; the other event fields are
        // fixed.
        int deviceId = 313;
        if (this.keyboards.initialized)
            deviceId = 331;

        // Down time and event time are the same instant. The code is used as the key code, with no
        // repeat and no meta state.
        KeyEvent key = new KeyEvent( time, time, pressRelease, code, 0, 0, deviceId, 313, 6);
        // Sent through Activity.dispatchKeyEvent, so the activity's own key handling sees the
        // event first.
        cxt.dispatchKeyEvent( key );
    }

    @Override public final void onPress(int primaryCode) {}
    @Override public final void onRelease(int primaryCode) {}

// ------------------------------------------------------------------------------------------------------------------
    @Override
    public final void onKey( int primaryCode, int[] keyCodes )
    {
        // Presses are ignored while the terminal view's slidingKeyboard flag is set; a null flag
        // counts as false.
        if ( Optional.ofNullable( TerminalView.slidingKeyboard ).orElse( false ))
            return;

        // Feedback follows the profile and runs for every key, including shift and mode change.
        if ( this.registry.isKeyVibrate() )
            this.vibrator.vibrate( this.registry.getKeyVibrateDuration() );

        if ( this.registry.isKeySound() )
            EmulatorService.playBeep( 3 );

        // special marks keys handled here; mode change is swallowed with no effect.
        boolean special = true;
        switch( primaryCode )
        {
            case Keyboard.KEYCODE_SHIFT:
                this.shifted = ! this.shifted;
                if ( this.currentKeyboard != null && this.currentKeyboard.setShifted( this.shifted ) )
                    this.invalidateAllKeys();
                break;

            case Keyboard.KEYCODE_MODE_CHANGE:
                break;

            default:
                special = false;
                break;
        }

        if ( ! special )
        {
            // Upper-casing applies only when a second code exists and is not -111. The constructor
            // stores 0 there for plain-text styles.
            boolean noCapsAssociation = keyCodes.length > 1 && keyCodes[ 1 ] != -111;
            // Every ordinary key sends a down and up pair, so no key is left pressed.
            this.sendKey( KeyEvent.ACTION_DOWN, primaryCode, noCapsAssociation );
            this.sendKey( KeyEvent.ACTION_UP,   primaryCode, noCapsAssociation );
        }
    }

    @Override public final void onText( CharSequence sequence ) {}

    @Override public final void swipeLeft()  {}
    @Override public final void swipeRight() {}
    @Override public final void swipeUp()    {}
    @Override public final void swipeDown()  {}

// ------------------------------------------------------------------------------------------------------------------
    @Override
    public void setKeyboard(final Keyboard keyboard)
    {
        super.setKeyboard( keyboard );
        // Every keyboard installed through this method also makes this view the listener, so onKey
        // receives its presses.
        this.setOnKeyboardActionListener( this );
    }
}
