package app.licensing;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.select_pph.SelectPPH;

import fr.daltevio.libraries.scanner.honeywell.HoneywellPairActivity;

import java.util.LinkedList;

@SuppressWarnings("CodeBlock2Expr")
public final class ScannerNotSelectedListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Activity activity;

    public ScannerNotSelectedListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        switch (this.kind) {

            case 0 -> {
                SelectPPH self = (SelectPPH) this.activity;
                LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
                if (SelectPPH.pendingSteps.isEmpty()) {
                    self.allowUserClick("onScannerNotSelected(), #1", true);
                } else {
                    self.allowUserClick("onScannerNotSelected(), #2", false);
                    self.beforeProfile();
                }
                self.actionBar.barLayout.scannerIcon.setImageResource(R.drawable._tnx_ico_scanner_bt_off);
            }

            default -> HoneywellPairActivity.dismissAndFinish((HoneywellPairActivity) this.activity, dialog, witch);
        }
    }
}
