package com.zalbevel.emulator;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Keeps the font popup open on touches outside it: it closes only through its own buttons.
 */
public final class PopupTouchInterceptor
        implements View.OnTouchListener
{
    public final PopupWindow popup;

    public PopupTouchInterceptor(PopupWindow popup)
    {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return event.getAction() == MotionEvent.ACTION_OUTSIDE;
    }
}
