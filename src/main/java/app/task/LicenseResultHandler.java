/*
 * Hands a licensing result to the UI thread by wrapping the received info, the stored results map
 * and this handler in a TerminalUiRunnable posted through the activity.
 */
package app.task;

import app.dialogs.TerminalUiRunnable;
import app.licensing2.LicenseResultListener;

import com.zalbevel.emulator.menu_main.ActivityLicenseInfo;

import fr.daltevio.libraries.licensing.HOLicensing;

import java.util.HashMap;

public final class LicenseResultHandler implements LicenseResultListener {

    public final ActivityLicenseInfo activity;

    public final HashMap results;

    public final int resultCode;

    public LicenseResultHandler(ActivityLicenseInfo activityLicenseInfo, HashMap results, int result) {
        activity = activityLicenseInfo;
        this.results = results;
        resultCode = result;
    }

    @Override
    public final void postResult(HOLicensing.HOLicenseInfo info) {
        // runOnUiThread runs the runnable at once when postResult is already on the UI thread, and
        // otherwise queues it.
        activity.runOnUiThread(new TerminalUiRunnable(
                this, info, results, 1
        ));
    }
}
