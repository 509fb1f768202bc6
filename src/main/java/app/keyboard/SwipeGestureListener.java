/*
 * Decides whether a fling counts as a swipe and also refreshes the view's tracked velocity. It
 * first averages velocities from up to four timed samples in the view's SwipeTracker and stores
 * them back there. It then tests the fling against the view's swipeThreshold and against half the
 * view size in each direction.
 */
package app.keyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

// ==================================================================================================================
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
// == fields ========================================================================================================
    public final BaseKeyboardView view;

// ------------------------------------------------------------------------------------------------------------------
    public SwipeGestureListener( final BaseKeyboardView view )
    {
        super();

        this.view = view;
    }

// == the logic =====================================================================================================
    @Override
    public final boolean onFling
	(
		 final MotionEvent event1,
		 final MotionEvent event2,
		 final float velocityX,
		 final float velocityY
	)
    {
        final BaseKeyboardView v = this.view;
		// A blocked fling returns false without updating the tracker's velocity.
		if ( v.flingBlocked ) return false;

        final float absX = Math.abs(velocityX);
        final float absY = Math.abs(velocityY);
        final float xDiff = event2.getX() - event1.getX();
        final float yDiff = event2.getY() - event1.getY();
        final int travelX = v.getWidth() / 2;
        final int travelY = v.getHeight() / 2;

        // -- current velocity from the tracked samples, in pixels per second ---------------------------------------
        final BaseKeyboardView.SwipeTracker tracker = v.swipeTracker;
        final float[] pastX    = tracker.pastX;
        final float[] pastY    = tracker.pastY;
        final long[]  pastTime = tracker.pastTime;
        final float oldestX    = pastX[ 0 ];
        final float oldestY    = pastY[ 0 ];
        final long  oldestTime = pastTime[ 0 ];

        int count = 0;
        // Samples end at the first zero timestamp, up to a maximum of four.
        while ( count < 4 && pastTime[ count ] != 0L )
            count++;

        float accumX = 0.0f;
        float accumY = 0.0f;
        // Each later sample gives a velocity measured from the oldest sample. The first is taken
        // as is, and each next one is averaged with the running value, so newer samples count
        // more. Example: samples at (0, 0 ms), (10, 10 ms) and (30, 20 ms) give 1000, then (1000 +
        // 1500) / 2 = 1250 pixels per second.
        for ( int i = 1; i < count; i++ ) {
            final int dur = (int)( pastTime[ i ] - oldestTime );
            // Samples with the same time as the oldest are skipped, so there is no division by
            // zero.
            if ( dur == 0 ) continue;

            final float velX = ( pastX[ i ] - oldestX ) / dur * 1000;
            accumX = accumX == 0.0f ? velX : ( accumX + velX ) * 0.5f;

            final float velY = ( pastY[ i ] - oldestY ) / dur * 1000;
            accumY = accumY == 0.0f ? velY : ( accumY + velY ) * 0.5f;
        }
        tracker.xVelocity = accumX < 0.0f ? Math.max( accumX, -Float.MAX_VALUE ) : Math.min( accumX, Float.MAX_VALUE );
        tracker.yVelocity = accumY < 0.0f ? Math.max( accumY, -Float.MAX_VALUE ) : Math.min( accumY, Float.MAX_VALUE );

        // -- swipe detection ---------------------------------------------------------------------------------------
        final int threshold = v.swipeThreshold;
        // Each direction needs a speed past the threshold, a dominant axis and travel past half
        // the view. A downward fling must also be more than twice as vertical as horizontal. A
        // match only reports the fling as handled.
        if ( ( velocityX > threshold ) && ( absY < absX ) && ( xDiff > travelX ) )
            return true;
        else if ( ( velocityX < -threshold ) && ( absY < absX ) && ( xDiff < -travelX ) )
            return true;
        else if ( ( velocityY < -threshold ) && ( absX < absY ) && ( yDiff < -travelY ) )
            return true;
        else if ( ( velocityY > threshold ) && ( absX < ( absY / 2f ) ) && ( yDiff > travelY ) )
            return true;

        return false;
    }
}
