package app.files;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;

import androidx.core.app.ActivityCompat;

/* Requests those of the listed runtime permissions
 * that have not been granted yet.
 */
public final class PermissionRequester {
    public final Activity activity;
    /**
     * Callers fill this list before calling requestMissingPermissions.
     */
    public final ArrayList<String> permissions;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
        this.permissions = new ArrayList<>();
    }

    /* Returns true only when all listed permissions are already granted;
     * false when the list is empty or a request was started.
     */
    public final boolean requestMissingPermissions() {
        // An empty list returns false, the same as a started request, so callers cannot tell the
        // two apart by the result.
        if (this.permissions.isEmpty()) {
            return false;
        }
        ArrayList<String> missing = new ArrayList<>();
        for (int i = 0, l = this.permissions.size(); i < l; ++i) {
            // Granted permissions are skipped, so the request names only those still missing, in
            // list order.
            if (this.activity.checkSelfPermission(this.permissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
                missing.add(this.permissions.get(i));
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        String[] missingArray = new String[missing.size()];
        for (int i = 0, l = missing.size(); i < l; ++i) {
            missingArray[i] = missing.get(i);
        }
        ActivityCompat.requestPermissions(this.activity, missingArray, 35313);
        return false;
    }

    /**
     * After a denial the app's own settings page is opened, where the user can grant what is
     * missing.
     */
    public final void promptUserForSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

}
