/*
 * Activity result contract that requests several runtime permissions at once. createIntent packs
 * the names into a REQUEST_PERMISSIONS intent. getSynchronousResult answers without launching when
 * every permission is already granted. parseResult pairs the returned names with their grant codes
 * to build a name-to-granted map.
 */
package permission;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;

import collection.SimpleMap;
import compat.PermissionCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    @Override
    public final Intent createIntent(Object i) {
        String[] input = (String[]) i;
        // The names travel under the PERMISSIONS extra, which is the same key parseResult reads
        // back.
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @Override
    public final ActivityResultContract.SynchronousResult getSynchronousResult(ComponentActivity context, Object i) {
        String[] input = (String[]) i;
        if (input == null || input.length == 0) {
            // A null or empty request resolves at once to an empty map and launches nothing.
            return new ActivityResultContract.SynchronousResult(Collections.emptyMap());
        }
        SimpleMap results = new SimpleMap();
        boolean allGranted = true;
        for (String permission : input) {
            boolean granted = PermissionCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            results.put(permission, granted);
            if (!granted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            return new ActivityResultContract.SynchronousResult(results);
        }
        // Returning null means at least one permission is missing, so the caller has to launch the
        // intent. The partly filled map is dropped.
        return null;
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        // -1 is Activity.RESULT_OK. A cancelled result, or one with no intent, yields an empty
        // map.
        if (resultCode != -1 || intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra
                ("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra
                ("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }

        Map<String, Boolean> hashMap = new HashMap<>();
        int N = permissions.length;
        for (int i = 0; i < N; i ++) {
            // 0 is PackageManager.PERMISSION_GRANTED, and entries are paired by index. For
            // example, names {CAMERA, RECORD_AUDIO} with codes {0, -1} give CAMERA=true and
            // RECORD_AUDIO=false.
            hashMap.put(permissions[i], grantResults[i] == 0);
        }
        return hashMap;
    }
}
