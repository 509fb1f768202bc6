/*
 * Looks up the action bar's status views in a bar layout and sizes them from one IconSpec, keeping
 * the battery, headset, scanner and wifi views for later updates. The charging and batteryLevel
 * fields hold the last drawn battery state for BatteryLevelUpdater, and updateHeadsetIcon picks
 * the headset drawable.
 */
package actionbar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.zalbevel.emulator.R;

public final class StatusIcons {

    public final ImageView batteryIcon;
    public final TextView batteryPercentText;
    public final ImageView headsetIcon;
    public final ImageView scannerIcon;
    public final ImageView wifiIcon;

    /**
     * Null until the first battery update is drawn.
     */
    public Boolean charging = null;

    /**
     * Level last drawn while not charging; -1 before any.
     */
    public int batteryLevel = -1;

    public static final class IconSpec {

        /**
         * Decides whether text views take iconHeight with marginStart, or only iconWidth.
         */
        public boolean useHeight;

        public int iconHeight;
        public int iconWidth;
        public int marginStart;
        public float lineSpacing;
        public float textSize;
    }

    /**
     * The remaining five views are sized but not kept.
     */
    public StatusIcons(FrameLayout barLayout, IconSpec spec) {

        this.batteryIcon = StatusIcons.styleImageView(barLayout, R.id.actionbar_button_battery, spec);
        this.batteryPercentText = StatusIcons.styleTextView(barLayout, R.id.actionbar_button_battery_percentage, spec);
        this.headsetIcon = StatusIcons.styleImageView(barLayout, R.id.actionbar_button_btheadset, spec);
        this.scannerIcon = StatusIcons.styleImageView(barLayout, R.id.actionbar_button_btscanner, spec);
        this.wifiIcon = StatusIcons.styleImageView(barLayout, R.id.actionbar_button_wifi, spec);
        StatusIcons.styleImageView(barLayout, R.id.actionbar_button_keyboard, spec);
        StatusIcons.styleImageView(barLayout, R.id.actionbar_button_menu, spec);
        StatusIcons.styleImageView(barLayout, R.id.actionbar_button_vocal, spec);
        StatusIcons.styleImageView(barLayout, R.id.actionbar_button_recording_mode, spec);
        StatusIcons.styleTextView(barLayout, R.id.actionbar_ibm5250_status, spec);
    }

    public static ImageView styleImageView(FrameLayout parent, int resid, IconSpec spec) {
        ImageView iv = (ImageView) parent.findViewById(resid);
        // The cast requires the view's parent to be a LinearLayout. The params object is changed
        // in place, and the view is returned.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lp.width = spec.iconWidth;
        lp.height = spec.iconHeight;
        lp.setMarginStart(spec.marginStart);
        return iv;
    }

    public static TextView styleTextView(FrameLayout parent, int resid, IconSpec spec) {
        TextView tv = parent.findViewById(resid);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // A text view gets either its height and margin or its width, never both. Only
        // actionbar_ibm5250_status also gets 5-pixel side padding.
        if (spec.useHeight) {
            lp.height = spec.iconHeight;
            lp.setMarginStart(spec.marginStart);
            if (resid == R.id.actionbar_ibm5250_status) {
                tv.setPadding(5, 0, 5, 0);
            }
        } else {
            lp.width = spec.iconWidth;
        }
        // Auto-size from 2 to 30 dip in steps of 1, where unit 1 is dip.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 2, 30, 1, 1);
        return tv;
    }

    /**
     * A GONE icon is left unchanged. Otherwise a disabled headset shows the off icon whatever
     * paired says, and an enabled one shows the paired or the on icon according to paired.
     */
    public final void updateHeadsetIcon(boolean paired, boolean enabled) {
        ImageView iv = this.headsetIcon;
        if (iv.getVisibility() == View.GONE) {
            return;
        }
        iv.setImageResource(!enabled ? R.drawable._tnx_ico_headset_bt_off :
                (paired ? R.drawable._tnx_ico_headset_bt_paired :
                R.drawable._tnx_ico_headset_bt_on));
    }
}
