/*
 * Keyboard view whose touch input is remapped with swapped axes before the base view handles it.
 * Both onTouchEvent and onInterceptTouchEvent run remapTouchEvent, but the intercept check
 * restores the original coordinates afterwards. The scroll scale is read once in the constructor,
 * and columns and rows come from the four-argument constructor.
 */
package app.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;

import config.ProcessSession;

// == class =========================================================================================================
@SuppressLint("ViewConstructor")
public final class ScalingKeyboardView extends ZalbeVelKeyboard
{
// == fields ========================================================================================================
	public int         columns;
	public int            rows;
	/**
	 * Set to a fixed 1.3 on one device model; otherwise it is read from the float dimension
	 * resource scroll_adder.
	 */
	public final float scrollScale;

// ------------------------------------------------------------------------------------------------------------------
	public ScalingKeyboardView( final Context context, final ProcessSession session )
	{
		super( context, session );

		// The two-argument constructor leaves both at 0. remapTouchEvent divides by them for
		// events from source -313.
		this.columns = 0;
		this.rows   = 0;

		// -- configuration adjustments -------------------------------------------------------------------------------
		float scale;

		if ( "TC20".equals( Build.MODEL ) )
		{
			scale = 1.3f;
		}
		else
		{
			final TypedValue value = new TypedValue();
			this.getResources().getValue( R.dimen.scroll_adder, value, true );
			scale = value.getFloat();
		}

		this.scrollScale = scale;
	}

// ------------------------------------------------------------------------------------------------------------------
	public ScalingKeyboardView( final Context context, final ProcessSession session, final int columns, final int rows )
	{
		this( context, session );

		this.columns = columns;
		this.rows    = rows;
	}

// ------------------------------------------------------------------------------------------------------------------
	// swaps the axes of the event; events from source -313 carry relative coordinates that are scaled to the view
	public final void remapTouchEvent( final MotionEvent event )
	{
		final float width  = this.getWidth();
		final float height = this.getHeight();

		final float x, y;
		if ( event.getSource() == -313 ) {
			// X and Y of these events are fractions, turned into pixels here.
			final float removeLogicalPixels = event.getX() * width;
			final float    removeRowPixels = event.getY() * height;

			// The result is the horizontal fraction times scrollScale times rows over columns,
			// capped to 0..height. Example: fraction 0.5, scale 1, 4 rows and 8 columns give 0.5 *
			// 4 / 8 = 0.25.
			x = Math.max
			(
				0f,
				Math.min
				(
					height,
					removeLogicalPixels / this.columns * this.scrollScale * this.rows / width
				)
			);

			// The result is the vertical fraction times columns over rows, capped to 0..width.
			final float v = removeRowPixels / this.rows * this.columns / height;
			y = v > width ? width : ( v < 0 ? 0 : v );
		}
		else {
			// Swaps the axes and rescales each one to the other side. Example: a 200 by 100 view
			// maps (50, 80) to (160, 25).
			x = event.getY() / height * width;
			y = event.getX() / width * height;
		}

		event.setLocation( x, y );
	}

// == mixin =========================================================================================================
	@Override public final boolean onTouchEvent( final MotionEvent event )
	{
		this.remapTouchEvent( event );
		return super.onTouchEvent( event );
	}

// == mixin =========================================================================================================
	@Override public final boolean onInterceptTouchEvent( final MotionEvent events )
	{
		// the event is remapped only for the check and restored afterwards
		final float x = events.getX(), y = events.getY();
		this.remapTouchEvent( events );
		final boolean result = super.onInterceptTouchEvent( events );
		// Restored because the same event object goes on to children or to onTouchEvent, which
		// would otherwise remap it a second time.
		events.setLocation( x, y );

		return result;
	}


// == configuration ================================================================================================
	@Override
	public final void configure( final ProcessSession session )
	{
		super.configure( session );
		// reverse drawing order on a hardware layer; the pager repopulates only when no page
		// transformer was installed before
		this.setPageTransformer( true, new EmptyPageListener(), View.LAYER_TYPE_HARDWARE );
		this.setOverScrollMode( View.OVER_SCROLL_NEVER );
	}

// == listener ======================================================================================================
	public static final class EmptyPageListener implements ViewPager.PageTransformer {
		@Override
		public final void transformPage( final View page, final float position ) {}
	}
}
