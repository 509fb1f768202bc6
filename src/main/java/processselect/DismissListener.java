/*
 * Popup dismiss callback that sets its owner's popup field to null. The kind value chooses which
 * activity class the TerminalActivity owner is cast to before the field is cleared.
 */
package processselect;

import android.widget.PopupWindow;

import app.dialogs.TerminalActivity;
import app.terminal.TerminalWindow2;

import com.zalbevel.emulator.new_process_select.SelectNewProcessActivity;

public final class DismissListener implements PopupWindow.OnDismissListener {

    /**
     * Defines the type of dismiss behavior
     */
    public final int kind;
    public final TerminalActivity owner;

    public DismissListener(TerminalActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        switch (kind) {
            // Kind 0 needs an owner that is a SelectNewProcessActivity. Any other kind casts to
            // TerminalWindow2, and an owner of the wrong class throws ClassCastException.
            case 0:
                ((SelectNewProcessActivity) owner).popup = null;
                break;
            default:
                ((TerminalWindow2) owner).popup = null;
                break;
        }
    }

}
