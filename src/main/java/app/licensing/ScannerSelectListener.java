package app.licensing;

import android.content.DialogInterface;

import app.connection.SppConnection;

import com.zalbevel.emulator.select_pph.SelectPPH;

import java.util.LinkedList;

@SuppressWarnings("CodeBlock2Expr")
public final class ScannerSelectListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SelectPPH pph;
    public final String scannerName;

    public ScannerSelectListener(SelectPPH pph, String scannerName, int kind) {
        this.kind = kind;
        this.pph = pph;
        this.scannerName = scannerName;
    }

    @Override
    public void onClick(DialogInterface dialog, int witch) {
        switch (this.kind) {
            case 0 -> {
                LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
                if (!scannerName.equals("ProGlove")) {
                    // discard connection with currently selected scanner
                    SppConnection connection = pph.serviceHandle.get(scannerName);
                    if (connection != null)
                        pph.serviceHandle.removeScanner(connection);
                }
                pph.allowUserClick("onScannerNotSelected(), #3", true);
            }
            default -> {
                LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
                switch (scannerName) {
                    case "ProGlove" -> pendingSteps.add(0, "scannerLibrary");
                    case "SDK", "Zebra" -> pendingSteps.add(0, "sdk");
                    default -> {
                    }
                }
                pph.beforeProfile();
            }
        }
    }
}
