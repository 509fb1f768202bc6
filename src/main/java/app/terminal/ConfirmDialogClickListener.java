/*
 * Reacts to a confirm dialog's button, with action picking which dialog it serves. Action 0 turns
 * capture on or off for the current host's session and mirrors the choice in the action bar's
 * recording state. Any other action calls disconnectAll(false), and only on the positive button.
 */
package app.terminal;

import android.content.DialogInterface;

@SuppressWarnings("squid:S00101")
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final TerminalWindow2 terminal;

    public ConfirmDialogClickListener(TerminalWindow2 terminal, int action)
    {
        this.action = action;
        this.terminal = terminal;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        int buttonId = which;
        switch (action) {
        case 0:
            // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; any other button
            // changes nothing.
            if (buttonId != -2) {
                if (buttonId != -1) {
                    break;
                }
                terminal.api.setCapture(terminal.service.currentHost.sessionId, true, true);
                terminal.actionBar.setRecording(true);
                break;
            }
            terminal.api.setCapture(terminal.service.currentHost.sessionId, false, false);
            terminal.actionBar.setRecording(false);
            break;
        default:
            if (buttonId == -1) {
                terminal.disconnectAll(false);
            }
            break;
        }
    }
}
