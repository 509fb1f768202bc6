package app.files;

import android.content.DialogInterface;

/**
 * Dialog Button Interface OnClickListener implementation to recall Permission Request feature
 */
public final class RequestClickListener implements DialogInterface.OnClickListener {
    public final PermissionRequester requester;

    public RequestClickListener(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Re-runs the grant check, so only permissions still missing are requested again; the
        // result is ignored.
        this.requester.requestMissingPermissions();
    }
}
