package app.licensing;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.kotlin.menu_configuration.ConfigurationActivity;
import com.zalbevel.emulator.select_pph.SelectPPH;

import config.ProcessSession;

import java.util.LinkedList;

@SuppressWarnings("CodeBlock2Expr")
public final class PasswordConfirmListener implements DialogInterface.OnClickListener {

    public final SelectPPH activity;
    public final EditText input;
    public final String expected;
    public final String action;
    public final ProcessSession profile;

    public PasswordConfirmListener(SelectPPH activity, EditText input, String expected, String action, ProcessSession profile) {
        this.activity = activity;
        this.input = input;
        this.expected = expected;
        this.action = action;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface di, int _a) {
        LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
        SelectPPH self = this.activity;
        String userinput = this.input.getText().toString();
        if (this.expected.equals(userinput)) {
            switch (this.action) {
                case "config" -> {
                    self.overridePendingTransition(0, 0);
                    Intent intent = new Intent(self, ConfigurationActivity.class);
                    self.startActivity(intent);
                    self.overridePendingTransition(0, 0);
                }
                case "process" -> {
                    ProcessSession processSession = this.profile;
                    processSession.process.general.password.isEmpty();
                    processSession.passwordValidated = true;
                    self.processItemClickListener.onItemClick(null, null, processSession.sessionId, 0L);
                }
                case "profile" -> {
                    self.activeProfile.setPasswordValidated(true);
                    self.productsItemClickListener.onItemClick(null, null, self.activeProfile.getId(), 0L);
                }
                default -> {
                }
            }
        } else {
            // no beep on empty input
            if (!userinput.isEmpty())
                com.zalbevel.emulator.service.EmulatorService.playBeep(2);
            LoggerService.logWarning("SelectPPH", "passwordBeforeContinue(): " + this.action
                    + " -> wrong password");
        }
        di.cancel();
    }
}
