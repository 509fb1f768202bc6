package app.licensing;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.select_pph.SelectPPH;
import com.zalbevel.emulator.select_pph.SelectPphActionTask;

import fr.daltevio.libraries.licensing.LicenseChecker;

import java.util.LinkedList;

@SuppressWarnings("CodeBlock2Expr")
public final class LicenseCallback implements LicenseChecker.LicenseListener {

    public final SelectPPH pph;

    public LicenseCallback(SelectPPH pph) {
        this.pph = pph;
    }

    @Override
    public void onLicensed(String data, String signature) {
        ZalbeVelApi.INSTANCE.setHostLicenseWithOffset(76);
        LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
        SelectPPH self = this.pph;
        self.runOnUiThread(new SelectPphActionTask(self, 7));
    }

    @Override
    public void onFailure(String reason) {
        LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
        SelectPPH self = this.pph;
        self.openScannerApp(reason);
        self.allowUserClick(true);
    }
}
