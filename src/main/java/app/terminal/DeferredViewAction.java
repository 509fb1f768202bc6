package app.terminal;

import android.view.KeyEvent;

import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;

/**
 * Applies value later. Kind 0 needs target to be a ZalbeVelKeyboard; any other kind needs a
 * TerminalWindow2. Otherwise the cast throws.
 */
@SuppressWarnings({"WeakerAccess", "squid:S00101", "squid:ClassVariableVisibilityCheck"})
public final class DeferredViewAction implements Runnable
{
    public final int kind;
    public final KeyEvent.Callback target;
    public final int value;

    public DeferredViewAction(KeyEvent.Callback target, int value, int kind)
    {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run()
    {
        switch (kind) {
        case 0:
            ((ZalbeVelKeyboard)target).setCurrentItem(value);
            break;
        default:
            ((TerminalWindow2)target).showPage(value);
            break;
        }
    }
}
