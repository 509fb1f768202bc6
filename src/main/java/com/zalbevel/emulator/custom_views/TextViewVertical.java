/*
 * Text view drawn a quarter turn rotated so its text runs vertically. Measuring swaps width and
 * height, and drawing rotates the canvas to match, with topDown choosing the direction.
 */
package com.zalbevel.emulator.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalbevel.emulator.R;

public class TextViewVertical extends AppCompatTextView {
	public boolean topDown;
	
	public TextViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.TextViewVertical, 0, 0);
		
		try {
			// Index 1 of the TextViewVertical styleable array. Without the attribute, the text
			// reads bottom-up.
			this.topDown = a.getBoolean(1,false);
		} finally {
			a.recycle();
		}
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();
		canvas.save();

		if (this.topDown) {
			// Top-down moves the origin to the right edge and turns clockwise, otherwise it moves
			// to the bottom edge and turns counter-clockwise.
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}
		
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The view is measured with the specs exchanged and the result swapped back, so text laid
		// out 300 wide and 40 high reports 40 wide and 300 high.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	public void setTopDown(final boolean topDown) {
		this.topDown = topDown;
		invalidate();
	}
}
