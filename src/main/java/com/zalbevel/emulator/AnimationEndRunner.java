/*
 * Animation listener that runs a stored action when the animation ends, using the splash screen
 * activity given at construction. Start and repeat events are ignored. Both references are final,
 * so each instance serves one action.
 */
package com.zalbevel.emulator;

import android.view.animation.Animation;

public final class AnimationEndRunner
        implements Animation.AnimationListener
{
    public final SplashScreenBase activity;

    /**************************************************************************/

    public final Runnable action;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // runOnUiThread runs the action at once when called on the UI thread and otherwise posts
        // it there. Either way the action runs on the UI thread and may touch views.
        activity.runOnUiThread(action);
    }

    /**************************************************************************/

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
        // nothing.
    }

    /**************************************************************************/

    @Override
    public final void onAnimationStart(Animation animation)
    {
        // nothing.
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public AnimationEndRunner(SplashScreenBase activity, Runnable action)
    {
        this.activity = activity;
        this.action = action;
    }
}
