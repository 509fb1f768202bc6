package app.licensing;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import app.connection.TaskRunner;

import com.zalbevel.emulator.select_pph.LicenseRegistration;
import com.zalbevel.emulator.select_pph.SelectPPH;

import app.dialogs.PreferencesStore;
import app.dialogs.UiActionTask;

import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus;
import fr.daltevio.libraries.licensing.HOLicensing;
import fr.daltevio.libraries.licensing.HOLicensingCommon;

import java.util.LinkedList;

@SuppressWarnings("CodeBlock2Expr")
public final class LicenseCheckTask implements Runnable {

    public final int kind;
    public final LicenseRegistration owner;
    public final LicenseRegistration.RegistrationForm state;

    public LicenseCheckTask(LicenseRegistration owner, LicenseRegistration.RegistrationForm state, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void run() {
        switch (kind) {

            // clear_activation_codes
            case 0 -> {
                LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
                this.state.code1.setText("");
                this.state.code2.setText("");
                this.state.code3.setText("");
                this.state.code4.setText("");
                this.state.code1.setVisibility(View.VISIBLE);
                this.state.code2.setVisibility(View.VISIBLE);
                this.state.code3.setVisibility(View.VISIBLE);
                this.state.code4.setVisibility(View.VISIBLE);
                this.state.code1.requestFocus();
                this.state.code1.post(new UiActionTask(5, owner, this.state.code1));
            }

            // clear_activation_codes
            case 1 -> {
                LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
                this.state.code1.setText("");
                this.state.code2.setText("");
                this.state.code3.setText("");
                this.state.code4.setText("");
                this.state.code1.setVisibility(View.VISIBLE);
                this.state.code2.setVisibility(View.VISIBLE);
                this.state.code3.setVisibility(View.VISIBLE);
                this.state.code4.setVisibility(View.VISIBLE);
                this.state.code1.requestFocus();
                this.state.code1.post(new UiActionTask(5, owner, this.state.code1));
            }

            // configure_activation_codes
            case 2 -> {
                EditText code1 = this.state.code1;
                EditText code2 = this.state.code2;
                code1.addTextChangedListener(LicenseRegistration.prepareField(code1, code2, 8));
                EditText code3 = this.state.code3;
                code2.addTextChangedListener(LicenseRegistration.prepareField(code2, code3, 4));
                EditText code4 = this.state.code4;
                code3.addTextChangedListener(LicenseRegistration.prepareField(code3, code4, 4));
                EditText code5 = this.state.code5;
                code4.addTextChangedListener(LicenseRegistration.prepareField(code4, code5, 4));
                // a full code5 clicks the dialog button
                code5.addTextChangedListener(LicenseRegistration.prepareField(code5, owner.dialog, 12));
            }

            // check_offline_activation_codes
            default -> {
                PreferencesStore settings = owner.configuration;
                String storedId = settings.readString("sojpbljdsf");
                String storedCode = settings.readString("sjbbfisses");
                int[] constId = HOLicensingCommon.Companion.getTNX_ID_LICENSES();
                Activity activity = owner.activity;
                HOLicensing HOL = HOLicensing.Companion.findLicense(activity, constId, storedId, storedCode, state.getCode());
                if (HOL != null) {
                    LicenseVerificationStatus holicensingResultCurrent = HOL.getLastHOLStatus();
                    if (holicensingResultCurrent != null) {
                        if (holicensingResultCurrent == LicenseVerificationStatus.OK) {
                            activity.runOnUiThread(new TaskRunner(owner, 9));
                            HOL.saveContract(state.getCode());
                            owner.api.setHostLicenseWithOffset(HOL.getAppId());
                        } else {
                            HOL.saveContract("");
                            activity.runOnUiThread(new UiActionTask(6, owner, HOL));
                        }
                    }
                }
            }
        }
    }
}
