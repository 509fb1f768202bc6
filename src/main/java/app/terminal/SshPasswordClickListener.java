/*
 * Checks and submits the SSH login form when its positive button is pressed. A blank username,
 * judged after trimming, or an empty password, which is not trimmed, leaves the dialog open and
 * shows the matching message. Otherwise the credentials go to the API and to the host's sshConfig,
 * the service connects, and the dialog closes.
 */
package app.terminal;

import android.view.View;

import com.obvitro.common.LoggerService;

import app.dialogs.MessageDialog;
import config.HostConnection;

import java.util.Locale;

@SuppressWarnings("squid:S00101")
public final class SshPasswordClickListener implements View.OnClickListener
{
    public final SshPasswordDialog dialog;
    public final boolean autoConnect;
    public final SshPasswordDialog.DialogViews views;
    public final HostConnection session;

    public SshPasswordClickListener(SshPasswordDialog dialog, SshPasswordDialog.DialogViews views, HostConnection session,
            boolean autoConnect)
    {
        this.dialog = dialog;
        this.views = views;
        this.session = session;
        this.autoConnect = autoConnect;
    }

    @Override
    public void onClick(View v)
    {

        boolean hasUname = views.usernameField.getText().toString().trim().trim().length() > 0;
        boolean hasPwd = views.passwordField.getText().toString().length() > 0;
        int resId;

        // The username is checked first, so when both fields are empty only its message (251) is
        // shown.
        if (!hasUname) {
            resId = 251;
        } else if (!hasPwd) {
            resId = 252;
        } else {
            // the password itself is never written to the log
            LoggerService.e("SSHPasswordDialog", String.format(Locale.getDefault(),
                    "ssh: uname/pw: %s/%s",
                    views.usernameField.getText().toString().trim(),
                    "****"));
            // submitted is set before dismiss(), so it is already true when the dismiss listener
            // gets this dialog.
            dialog.submitted = true;
            int sessionId = session.sessionId;
            String username = views.usernameField.getText().toString().trim();
            String password = views.passwordField.getText().toString();
            dialog.api.setSshUserPwd(sessionId, username, password);
            // the tunnel logs in with the host's SSH settings
            session.sshConfig.username = username;
            session.sshConfig.password = password;
            // the terminal window goes on as connectToHost does after connecting
            TerminalWindow2 terminal = (TerminalWindow2) dialog.activity;
            if (dialog.service.connectToHost(session, autoConnect)) terminal.runOrDelay(session.session, 111);
            else terminal.showProgress(false);
            dialog.alertDialog.dismiss();
            return;
        }

        String message = dialog.settings.getString(resId);
        MessageDialog mw = new MessageDialog(dialog.activity, 2);
        mw.showMessage(message);
    }
}
