/*
 * Carries one battery reading, a charging flag and a level, to the owner's StatusIcons, and
 * redraws the percentage text and the battery icon when run. Because it changes views, it has to
 * run on the thread that owns them. While not charging, the icon is picked from the level in fixed
 * steps; while charging, an animated drawable is started instead.
 */
package actionbar;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevel.emulator.R;

public final class BatteryLevelUpdater implements Runnable {

    public final ActionBarController owner;

    public final boolean charging;

    public final int level;

    @Override
    public final void run() {
        ActionBarController actionBarController = this.owner;
        StatusIcons barLayout = actionBarController.barLayout;
        boolean charging = this.charging;
        int level = this.level;
        ImageView iv = barLayout.batteryIcon;
        TextView tv = barLayout.batteryPercentText;
        // The stored charging flag is null until the first run, so that run always draws. The
        // stored level is updated only while not charging, so during charging any reading whose
        // level differs from the last non-charging level still redraws.
        if (barLayout.charging == null || barLayout.charging != charging || barLayout.batteryLevel != this.level) {
            if (!charging) {
                barLayout.batteryLevel = level;
            }
            barLayout.charging = charging;

            String message = level + "%";
            tv.setText(message);
            if (charging) {
                // The cast needs this drawable to be an AnimationDrawable, and start is what makes
                // it animate.
                iv.setImageResource(R.drawable.battery_loading);
                ((AnimationDrawable) iv.getDrawable()).start();
            } else {
                // Example: 100 uses the 100 icon, 99 the 90 icon, 75 the 70 icon, and anything
                // below 10 the 0 icon.
                int resid;
                if (level == 100) {
                    resid = R.drawable._tnx_ico_battery_100;
                } else if (level >= 90) {
                    resid = R.drawable._tnx_ico_battery_90;
                } else if (level >= 80) {
                    resid = R.drawable._tnx_ico_battery_80;
                } else if (level >= 70) {
                    resid = R.drawable._tnx_ico_battery_70;
                } else if (level >= 60) {
                    resid = R.drawable._tnx_ico_battery_60;
                } else if (level >= 50) {
                    resid = R.drawable._tnx_ico_battery_50;
                } else if (level >= 40) {
                    resid = R.drawable._tnx_ico_battery_50;
                } else if (level >= 30) {
                    resid = R.drawable._tnx_ico_battery_40;
                } else if (level >= 20) {
                    resid = R.drawable._tnx_ico_battery_30;
                } else if (level >= 10) {
                    resid = R.drawable._tnx_ico_battery_20;
                } else {
                    resid = R.drawable._tnx_ico_battery_0;
                }
                iv.setImageResource(resid);
            }
        }
    }

    public BatteryLevelUpdater(ActionBarController actionBarController, boolean charging, int level) {
        this.owner = actionBarController;
        this.charging = charging;
        this.level = level;
    }
}
