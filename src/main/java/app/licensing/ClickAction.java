package app.licensing;

import android.view.View;
import android.widget.EditText;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.select_pph.LicenseRegistration;

import config.ConfigurationManager;

import fr.daltevio.libraries.scanner.honeywell.HoneywellPairActivity;

@SuppressWarnings("CodeBlock2Expr")
public final class ClickAction implements View.OnClickListener {

    public final int kind;
    public final Object first;
    public final Object second;

    public ClickAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0 -> {
                LicenseRegistration self = (LicenseRegistration) first;
                LicenseRegistration.RegistrationForm state = (LicenseRegistration.RegistrationForm) second;
                int messageId = 204;
                boolean valid = state.isComplete();
                ConfigurationManager config = self.appState;
                if (valid) {
                    EditText offlineCode = state.activationKey;
                    if (offlineCode.getText().toString().trim().length() != 8) {
                        messageId = 207;
                    } else {
                        String message = "Registering offline: " + state.getCode() + " / "
                                + offlineCode.getText().toString().trim();
                        ZalbeVelApi api = self.api;
                        api.logDebug("LicenseRegistration", message);
                        if (api.activateLicense(state.getCode(), offlineCode.getText().toString().trim())) {
                            self.showMessage(config.getString2(202));
                            self.dialog.dismiss();
                            return;
                        }
                        messageId = 203;
                    }
                }
                self.showErrorMessage(config.getString2(messageId));
            }
            case 1 -> {
                LicenseRegistration self = (LicenseRegistration) first;
                LicenseRegistration.RegistrationForm state = (LicenseRegistration.RegistrationForm) second;
                if (state.isComplete()) {
                    self.register(state.getCode(), null);
                } else {
                    self.showErrorMessage(self.appState.getString2(204));
                }
            }
            case 2 -> {
                LicenseRegistration self = (LicenseRegistration) first;
                LicenseRegistration.RegistrationForm state = (LicenseRegistration.RegistrationForm) second;
                if (state.isComplete()) {
                    self.progressBar.setVisibility(View.VISIBLE);
                    self.dialog.cancel();
                    new Thread(new LicenseCheckTask(self, state, 3)).start();
                } else {
                    self.showErrorMessage(self.appState.getString2(213));
                }
            }
            default -> {
                String dest = (String) first;
                HoneywellPairActivity self = (HoneywellPairActivity) second;
                HoneywellPairActivity.onBarcodeClick(dest, self, view);
            }
        }
    }
}
