/*
 * Runnable that shows the keyboard when mode is 0 and hides it for any other mode, using INVISIBLE
 * so it keeps its space. It clears the keyboard's shown field either way.
 */
package app.keyboard;

import android.view.View;

import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;

// ==================================================================================================================
public final class VisibilityTask implements Runnable
{
// == fields ========================================================================================================
    public final int                   mode;
    public final ZalbeVelKeyboard keyboard;

// ------------------------------------------------------------------------------------------------------------------
    public VisibilityTask( final ZalbeVelKeyboard keyboard, final int state )
    {
        this.mode     = state;
        this.keyboard = keyboard;
    }

// == the logic =====================================================================================================
    @Override
    public void run() {
        // Any nonzero mode, including a negative one, hides the keyboard.
        switch ( this.mode ) {
            case 0:
                this.keyboard.setVisibility( View.VISIBLE );
                this.keyboard.shown = null;
                break;

            default:
                this.keyboard.setVisibility( View.INVISIBLE );
                this.keyboard.shown = null;
        }
    }
}
