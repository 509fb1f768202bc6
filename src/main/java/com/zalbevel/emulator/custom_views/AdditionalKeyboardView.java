/*
 * Frame layout that mirrors its visibility in the public visible flag. hide() does nothing while
 * alwaysVisible is set unless force is true, and the setVisibility override keeps the flag in step
 * with every visibility change.
 */
package com.zalbevel.emulator.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdditionalKeyboardView extends FrameLayout {
	public boolean alwaysVisible = false;
	public boolean visible = false;
	
	public AdditionalKeyboardView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void hide(final boolean force) {
		if (!this.alwaysVisible || force) {
			this.visible = false;
			this.setVisibility(INVISIBLE);
		}
	}
	
	public final void show() {
		this.visible = true;
		this.setVisibility(VISIBLE);
	}
	
	public void setAlwaysVisible(final boolean alwaysVisible) {
		this.alwaysVisible = alwaysVisible;
	}
	
	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		// The flag is recomputed on every call, so both INVISIBLE and GONE leave it false.
		this.visible = visibility == VISIBLE;
	}
}
