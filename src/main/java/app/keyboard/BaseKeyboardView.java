package app.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.zalbevel.emulator.custom_views.keyboard.json.JsonKeyboard;

// ==================================================================================================================
/**
 * Keyboard view of one JSON keyboard page. It keeps the last touch samples so that
 * SwipeGestureListener can tell a page swipe from a key press.
 */
public class BaseKeyboardView extends KeyboardView
{
// == swipe samples =================================================================================================
    public static final class SwipeTracker
    {
        public final float[] pastX    = new float[ 4 ];
        public final float[] pastY    = new float[ 4 ];
        public final long[]  pastTime = new long[ 4 ];
        public float xVelocity;
        public float yVelocity;

        public final void clear()
        {
            pastTime[ 0 ] = 0L;
        }

        // Keeps the four newest samples, oldest at index 0.
        public final void addMovement( final MotionEvent ev )
        {
            int count = 0;
            while ( count < 4 && pastTime[ count ] != 0L )
                count++;
            if ( count == 4 ) {
                System.arraycopy( pastX, 1, pastX, 0, 3 );
                System.arraycopy( pastY, 1, pastY, 0, 3 );
                System.arraycopy( pastTime, 1, pastTime, 0, 3 );
                count = 3;
            }
            pastX[ count ]    = ev.getX();
            pastY[ count ]    = ev.getY();
            pastTime[ count ] = ev.getEventTime();
            if ( count < 3 ) pastTime[ count + 1 ] = 0L;
        }
    }

// == fields ========================================================================================================
    public final JsonKeyboard     jsonKeyboard;
    public       Keyboard         currentKeyboard;
    public       PopupWindow      popupWindow;
    public final SwipeTracker     swipeTracker = new SwipeTracker();
    public       int              swipeThreshold;
    public       boolean          flingBlocked;
    public final GestureDetector  gestureDetector;

// ------------------------------------------------------------------------------------------------------------------
    public BaseKeyboardView( final Context context, final JsonKeyboard keyboard, final boolean sideLayout,
                             final boolean rightSide, final boolean customKeyboard )
    {
        super( context, null );
        this.jsonKeyboard   = keyboard;
        this.swipeThreshold = (int)( 500 * context.getResources().getDisplayMetrics().density );
        this.gestureDetector = new GestureDetector( context, new SwipeGestureListener( this ) );
    }

    @Override
    public void setKeyboard( final Keyboard keyboard )
    {
        super.setKeyboard( keyboard );
        this.currentKeyboard = keyboard;
    }

    @Override
    public boolean onTouchEvent( final MotionEvent ev )
    {
        if ( ev.getActionMasked() == MotionEvent.ACTION_DOWN ) swipeTracker.clear();
        swipeTracker.addMovement( ev );
        // A recognised swipe is left to the pager; the key press is not taken.
        if ( gestureDetector.onTouchEvent( ev ) ) return false;
        return super.onTouchEvent( ev );
    }
}
