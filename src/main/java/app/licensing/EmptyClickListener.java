package app.licensing;

import android.content.DialogInterface;

/**
 * Leaves the dialog button to the click handler set on it after show().
 */
public final class EmptyClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
