/*
 * ViewPager whose touch handling and height can be restricted through public flags, set from
 * layout attributes or setters. Events pass through dispatchTouchEvent, then onInterceptTouchEvent
 * and onTouchEvent, and each of these checks its flags. The last two report an
 * IllegalArgumentException from the pager as an unhandled event. Events whose source is -313 are
 * treated apart from ordinary touches, and with heightFix set the pager sizes itself to its
 * tallest child.
 */
package com.zalbevel.emulator.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalbevel.emulator.R;

public class CustomViewPager extends ViewPager {
	public boolean ignoreTouchEvents = false;
	public boolean swipeKeyboardEnabled = true;
	public boolean swipeEnabled = true;
	public boolean heightFix = false;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.CustomViewPager, 0, 0);
		// Index 0 and 1 are positions in the R.styleable.CustomViewPager array; a missing attribute
		// keeps the field's initial value.
		this.heightFix = a.getBoolean(0,this.heightFix);
		this.swipeEnabled = a.getBoolean(1,this.swipeEnabled);
		a.recycle();
	}

	public CustomViewPager(Context context) {
		super(context);
	}
	
	@Override
	public final boolean dispatchTouchEvent(final MotionEvent ev) {
		// Source -313 is the only value that makes fromScanner true, and any other source counts
		// as an ordinary touch.
		final boolean fromScanner = ev.getSource() == -313;
		
		// An ordinary release outside the measured bounds is rewritten to ACTION_CANCEL before
		// dispatch, so lifting a finger off the pager ends the gesture as cancelled rather than
		// released.
		if (!fromScanner && ev.getAction() == MotionEvent.ACTION_UP && (ev.getX() < 0 ||
			ev.getY() < 0 || ev.getX() > getMeasuredWidth() || ev.getY() > getMeasuredHeight())) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			return super.dispatchTouchEvent(ev);
		} else if (this.ignoreTouchEvents || (!this.swipeEnabled && fromScanner)) {
			return true;
		} else {
			try {
				return super.dispatchTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				return false;
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		try {
			// Interception needs swiping on, and also keyboard swiping on unless the event source
			// is -313.
			return this.swipeEnabled && (this.swipeKeyboardEnabled ||
				ev.getSource() == -313) && super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

	@Override
	public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		// Back key releases are consumed before the input method sees them, while presses and
		// other keys go through normally.
		if (keyCode == KeyEvent.KEYCODE_BACK &&	event.getAction() == KeyEvent.ACTION_UP) {
			//Basically do nothing
			return true;
		} else {
			return super.onKeyPreIme(keyCode,event);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (this.swipeEnabled) {
			try {
				return super.onTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int measureSpec;
		
		if (!this.heightFix) {
			measureSpec = heightMeasureSpec;
		} else {
			// Each child is measured with unbounded height and the tallest one sets an exact
			// height. Children of 120 and 200 pixels give 200, and no children give 0.
			int maxHeight = 0;
			
			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
				final int height = child.getMeasuredHeight();
				if (height > maxHeight) {
					maxHeight = height;
				}
			}
			
			measureSpec = MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec,measureSpec);
	}
	
	public void setHeightFix(final boolean enabled) {
		this.heightFix = enabled;
	}
	
	public void setIgnoreTouchEvents(final boolean ignoreTouchEvents) {
		this.ignoreTouchEvents = ignoreTouchEvents;
	}
	
	public void setSwipeEnabled(final boolean enabled) {
		this.swipeEnabled = enabled;
	}
	
	public void setSwipeKeyboardEnabled(final boolean enabled) {
		this.swipeKeyboardEnabled = enabled;
	}
}
