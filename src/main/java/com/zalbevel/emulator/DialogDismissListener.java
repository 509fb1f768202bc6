/*
 * Dialog click handler for any button: it sets the splash activity's terminating flag, dismisses
 * the dialog and then finishes the activity.
 */
package com.zalbevel.emulator;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener
{
    public final SplashScreenBase activity;
    @Override public final void onClick(final DialogInterface dialog, final int which)
    {
        activity.terminating = true;
        dialog.dismiss();
        activity.finish();
    }
    public DialogDismissListener(final SplashScreenBase activity)
    {
        super();
        this.activity = activity;
    }
}
