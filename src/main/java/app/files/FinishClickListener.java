/*
 * Dialog button handler that finishes the requester's activity and then dismisses the dialog.
 */
package app.files;

import android.content.DialogInterface;

/**
 * Dialog Button Interface OnClickListener implementation to finish android activity on click
 */
public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final PermissionRequester requester;
    /**
     * The only constructor sets this to true, so onClick always finishes.
     */
    public final boolean finishOnClick;

    public FinishClickListener(PermissionRequester requester) {
        this.requester = requester;
        this.finishOnClick = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishOnClick) {
            this.requester.activity.finish();
        }
        // Dismissed after the finish call, in either branch.
        dialog.dismiss();
    }
}
