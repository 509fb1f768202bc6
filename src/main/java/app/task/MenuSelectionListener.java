/*
 * Passes list selections on to the license info activity, and does nothing when the selection is
 * cleared.
 */
package app.task;

import android.view.View;
import android.widget.AdapterView;

import com.zalbevel.emulator.menu_main.ActivityLicenseInfo;

public final class MenuSelectionListener implements AdapterView.OnItemSelectedListener {

    public final ActivityLicenseInfo activity;

    @Override
    public final void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
        // The position i is passed on unchanged, and the row id l is ignored.
        activity.showContract(i);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    public MenuSelectionListener(ActivityLicenseInfo activityLicenseInfo) {
        super();
        activity = activityLicenseInfo;
    }


}
