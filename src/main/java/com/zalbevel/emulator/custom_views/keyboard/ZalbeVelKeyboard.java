/*
 * Keyboard pager that builds a primary and an optional secondary KeyboardPagerAdapter from the
 * session's keyboard configuration and swaps between them. configure() resets state from a
 * ProcessSession. loadKeyboards() then sizes the view, builds the layouts and adapters, and
 * attaches the primary one. switchAdapter() exchanges adapter and page listener while remembering
 * the page each side was on. The Boolean shown records the last animation (null before any, true
 * after animateIn(), false after animateOut()) and gates the show and hide paths.
 */
package com.zalbevel.emulator.custom_views.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import app.dialogs.TerminalActivity;
import app.keyboard.CustomKeyboardView;
import app.keyboard.KeyboardPagerAdapter;
import app.keyboard.LoopPageListener;
import app.keyboard.VisibilityTask;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.custom_views.CustomViewPager;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonKeyboard;
import com.zalbevel.emulator.custom_views.keyboard.json.JsonMAIN;

import config.ProcessSession;

import keyboard.style.KeyboardLayout;

public class ZalbeVelKeyboard extends CustomViewPager {
	public ProcessSession config;
	public Profile profile;
	public ZalbeVelApi api;
	public JsonMAIN parsedJson;
	
	public LoopPageListener primaryListener;
	public LoopPageListener secondaryListener;
	public KeyboardPagerAdapter primaryAdapter;
	public KeyboardPagerAdapter secondaryAdapter;
	public KeyboardType keyboardType;
	public boolean primaryActive;
	public int primaryPage;
	public int secondaryPage;
	
	public boolean reversedLayout;
	public int keyboardHeight;
	public boolean fixedKeyboard;
	
	public Boolean shown;
	
	public enum KeyboardType {
		NORMAL,
		ADDITIONAL,
		NORMAL_LANDSCAPE
	}
	
	public ZalbeVelKeyboard(final Context context, final ProcessSession config) {
		super(context);
		configure(config);
	}
	
	/**
	 * Resets all per-session state, so it can be called again for another ProcessSession. The
	 * fixed and reversed flags are the inverses of showCursor and connected, and both sides start
	 * on page 1.
	 */
	public void configure(final ProcessSession config) {
		setHeightFix(true);
		setSwipeEnabled(true);
		this.keyboardHeight = 0;
		this.primaryPage = 1;
		this.secondaryPage = 1;
		this.primaryActive = true;
		this.fixedKeyboard = !config.showCursor;
		this.reversedLayout = !config.connected;
		this.api = ZalbeVelApi.INSTANCE;
		this.config = config;
		this.profile = config.profile;
		this.keyboardType = KeyboardType.ADDITIONAL;
		this.shown = null;
	}
	
	/**
	 * Layout params must already exist, because width and height are written into them first. They
	 * and keyboardType stay updated even when an unknown type returns false.
	 */
	public final boolean loadKeyboards(final TerminalActivity activity, final KeyboardType keyboardType, final int width, final int height) {
		JsonKeyboard[] secondaryJson = null;
		boolean rowsValid = false;
		this.keyboardHeight = height;
		this.getLayoutParams().width  = width;
		this.getLayoutParams().height = height;
		this.keyboardType = keyboardType;
		this.parsedJson = this.config.keyboardConfig;
		final JsonKeyboard[] primaryJson;
		
		switch (this.keyboardType) {
			default: {
				api.logInfo("ZalbeVelKeyboard", "Unknown keyboard type: " + this.keyboardType);
				return false;
			}
			
			case NORMAL: {
				primaryJson = this.parsedJson.standardKeyboards;
				secondaryJson = this.config.widgetKeyboardConfig.standardKeyboards;
				break;
			}
			
			case ADDITIONAL: {
				primaryJson = this.parsedJson.additionalKeyboards;
				secondaryJson = this.config.widgetKeyboardConfig.additionalKeyboards;

				// An empty widget list counts as missing, so ADDITIONAL gets no secondary adapter
				// rather than one with no pages.
				if (secondaryJson == null || secondaryJson.length <= 0) {
					secondaryJson = null;
				}

				rowsValid = true;
				break;
			}
			
			case NORMAL_LANDSCAPE: {
				primaryJson = this.parsedJson.landscapeStandardKeyboards;
				secondaryJson = this.config.widgetKeyboardConfig.landscapeStandardKeyboards;
				break;
			}
		}
		
		updateSwipeKeyboard(false);
		// The local rowsValid, true only for ADDITIONAL, goes into initialized, while the layout's
		// rowsValid takes useVirtualKeyboard and styleValid takes isRightSide().
		final KeyboardLayout primary = new KeyboardLayout(primaryJson, this.parsedJson.styles, this.getContext(), false);
		primary.rowsValid = this.config.useVirtualKeyboard;
		primary.styleValid = isRightSide();
		primary.initialized = rowsValid;
		
		final KeyboardLayout secondary;
		
		if (secondaryJson == null) {
			secondary  = null;
			secondaryAdapter = null;
		} else {
			secondary  = new KeyboardLayout(secondaryJson, this.config.widgetKeyboardConfig.styles, this.getContext(), true);
			secondary.rowsValid = this.config.useVirtualKeyboard;
			secondary.styleValid = isRightSide();
			secondary.initialized = rowsValid;
			secondaryAdapter = new KeyboardPagerAdapter(activity, secondary, width, height);
		}
		
		primaryAdapter = new KeyboardPagerAdapter(activity, primary, width, height);
		this.setAdapter(primaryAdapter);
		setCurrentItem(this.primaryPage, false);
		// Visible keyboards plus one when a visible count is set, otherwise all keyboards
		final int secondaryPageCount = secondaryAdapter == null ? 1 : (secondaryAdapter.keyboards.valid && secondaryAdapter.keyboards.visibleCount != -1 ?
				secondaryAdapter.keyboards.visibleCount + 1 : (secondaryAdapter.keyboards.valid ?
				secondaryAdapter.keyboards.keyboards.length : 0));
		// Same rule as the secondary count, which is 1 when there is no secondary adapter: a
		// visibleCount of 3 gives 4 pages, and an invalid layout gives 0.
		final int primaryPageCount = primaryAdapter.keyboards.valid && primaryAdapter.keyboards.visibleCount != -1 ?
				primaryAdapter.keyboards.visibleCount + 1 : (primaryAdapter.keyboards.valid ?
				primaryAdapter.keyboards.keyboards.length : 0);
		this.primaryListener = new LoopPageListener(this, primaryPageCount);
		this.secondaryListener = new LoopPageListener(this, secondaryPageCount);
		addOnPageChangeListener(this.primaryListener);
		setOffscreenPageLimit(15);
		// True only when the primary layout is valid and the secondary, if one was built, is valid
		// too.
		return primary.valid && (secondary == null || secondary.valid);
	}
	
	public JsonMAIN getParsedJSON() {
		return this.parsedJson;
	}
	
	public final boolean isKeyboardVisible() {
		// True when the view is VISIBLE, and also whenever shown is false, whatever the current
		// visibility.
		return getVisibility() == VISIBLE || (this.shown != null && !this.shown);
	}
	
	public void setFixedKeyboard(final boolean fixed) {
		this.fixedKeyboard = fixed;
	}
	
	/**
	 * Swipe mode is updated even without a secondary adapter. Leaving a side stores its current
	 * page unless that page is 0. For example, leaving primary on page 3 stores 3 and opens
	 * secondary on its stored page, which is 1 at first.
	 */
	public final void switchAdapter(final boolean primary) {
		updateSwipeKeyboard(!primary);
		
		if (secondaryAdapter != null) {
			if ((primary && this.primaryActive) || (!primary && !this.primaryActive)) {
				return;
			}

			this.primaryActive = primary;
			final int wantedPage;

			if (primary) {
				this.secondaryPage = getCurrentItem() == 0 ? this.secondaryPage : getCurrentItem();
				setAdapter(primaryAdapter);
				removeOnPageChangeListener(secondaryListener);
				addOnPageChangeListener(primaryListener);
				wantedPage = this.primaryPage;
			} else {
				this.primaryPage = getCurrentItem() == 0 ? this.primaryPage : getCurrentItem();
				setAdapter(secondaryAdapter);
				removeOnPageChangeListener(primaryListener);
				addOnPageChangeListener(secondaryListener);
				wantedPage = this.secondaryPage;
			}

			setCurrentItem(wantedPage, false);
		}
	}
	
	@Override
	public void setCurrentItem(final int item) {
		final KeyboardPagerAdapter pagerAdapter = (KeyboardPagerAdapter)getAdapter();
		
		if (pagerAdapter != null) {
			int finalIndex = 1;
			final int count = pagerAdapter.getCount();
			
			for (int i = 1; i < count; i++) {
				final CustomKeyboardView keyboardView = pagerAdapter.findViewByTag(i);
				
				if (keyboardView != null && keyboardView.getId() == item) {
					finalIndex = i;
					break;
				}
			}
			
			if (finalIndex != getCurrentItem()) {
				super.setCurrentItem(finalIndex);
			}
		}
	}
	
	public final boolean isRightSide() {
		// True for a left action bar, or for a top or bottom bar when landscapeKeyboard is set.
		return this.profile.isActionBarOnLeft() || ((this.profile.isActionBarOnTop() || this.profile.isActionBarOnBottom()) && this.config.landscapeKeyboard);
	}
	
	public final void animateIn() {
		// Returns early when not visible and shown is null or true, so it runs when VISIBLE or
		// after animateOut().
		if (!isKeyboardVisible() && (this.shown == null || this.shown)) {
			return;
		}
		
		final boolean horizontal = this.profile.isHorizontal();
		final boolean rightSide = isRightSide();
		// A side slide is used only for horizontal profiles with the virtual keyboard, otherwise
		// the bottom animation, while a VisibilityTask with 1 is posted for 100 ms later.
		final int animID = horizontal && this.config.useVirtualKeyboard ? (rightSide ? R.anim.right_side_right : R.anim.right_left) : R.anim.bottom_down;
		postDelayed(new VisibilityTask(this,1),100);
		final Animation anim = AnimationUtils.loadAnimation(getContext(), animID);
		anim.setRepeatCount(0);
		this.setAnimation(anim);
		shown = true;
	}
	
	public final void animateOut() {
		// Mirrors animateIn(): skipped when visible and shown is null or false, and its task with
		// 0 is posted for 99 ms later.
		if (isKeyboardVisible() && (this.shown == null || !this.shown)) {
			return;
		}
		
		final boolean horizontal = this.profile.isHorizontal();
		final boolean rightSide = isRightSide();
		final int animID = horizontal && this.config.useVirtualKeyboard ? (rightSide ? R.anim.right_side_left : R.anim.left_right) : R.anim.bottom_up;
		postDelayed(new VisibilityTask(this,0),99);
		final Animation anim = AnimationUtils.loadAnimation(getContext(),animID);
		anim.setRepeatCount(0);
		this.setAnimation(anim);
		shown = false;
	}
	
	public final void show() {
		// Same guard as animateOut(): VISIBLE is set only when not yet visible or after
		// animateIn() has set shown to true.
		if (isKeyboardVisible() && (this.shown == null || !this.shown)) {
			return;
		}
		
		setVisibility(View.VISIBLE);
	}
	
	public final void updateSwipeKeyboard(final boolean widgetKeyboard) {
		// Chooses one of four slideUsingKeyboard settings: widget or not, crossed with ADDITIONAL
		// or any other type.
		setSwipeKeyboardEnabled(widgetKeyboard ? (keyboardType == KeyboardType.ADDITIONAL ?
				this.config.process.keyboard.customKeyboardWidget.slideUsingKeyboard :
				this.config.process.keyboard.virtualKeyboardWidget.slideUsingKeyboard) :
				(keyboardType == KeyboardType.ADDITIONAL ?
				this.config.process.keyboard.customKeyboard.slideUsingKeyboard :
				this.config.process.keyboard.virtualKeyboard.slideUsingKeyboard));
	}
	
	/**
	 * Only the views of the currently attached adapter are changed, and the other adapter keeps
	 * its previous setting.
	 */
	public void setPreviewEnabled(final boolean enabled) {
		final KeyboardPagerAdapter pagerAdapter = (KeyboardPagerAdapter)getAdapter();
		
		if (pagerAdapter != null) {
			for (CustomKeyboardView keyboardView : pagerAdapter.views) {
				keyboardView.setPreviewEnabled(enabled);
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// Events from source -313 first dismiss every open key popup of the current adapter, then
		// get normal pager handling.
		if (ev.getSource() == -313) {
			final KeyboardPagerAdapter pagerAdapter = (KeyboardPagerAdapter)getAdapter();
			
			if (pagerAdapter != null) {
				for (CustomKeyboardView keyboardView : pagerAdapter.views) {
					final PopupWindow popupWindow = keyboardView.popupWindow;
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			}
		}
		
		return super.onTouchEvent(ev);
	}
	
	@Override
	public final void onMeasure(final int widthMeasureSpec,final int heightMeasureSpec) {
		// Width becomes the widest child, and height becomes keyboardHeight when positive, else
		// the tallest child, both exact. Children 300 and 280 high with keyboardHeight 0 give 300.
		int newWidth = 0;
		int newHeight = 0;
		
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
			final int height = child.getMeasuredHeight();
			
			if (height > newHeight) {
				newHeight = height;
			}
			
			final int width = child.getMeasuredWidth();
			
			if (width > newWidth) {
				newWidth = width;
			}
		}
		
		int heightSpec = MeasureSpec.makeMeasureSpec(this.keyboardHeight > 0 ?
				this.keyboardHeight : newHeight,MeasureSpec.EXACTLY);
		// CustomViewPager.onMeasure receives these specs. While heightFix is set, as configure()
		// sets it, that method replaces the height with its own tallest-child measure.
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth,MeasureSpec.EXACTLY),heightSpec);
	}
}
