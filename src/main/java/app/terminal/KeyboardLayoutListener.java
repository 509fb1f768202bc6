/*
 * Registered as a global layout listener on the keyboard view, it defers KeyboardReadyTask until
 * the keyboard has a real size. The task is built as an inner instance of the terminal with the
 * given terminal view and follow-up runnable.
 */
package app.terminal;

import android.view.ViewTreeObserver;

import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;

/**
   Waits until the keyboard has been laid out with a height, then posts the follow-up task once.
*/
@SuppressWarnings({"WeakerAccess", "squid:ClassVariableVisibilityCheck"})
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final TerminalWindow2 terminal;
    public final ZalbeVelKeyboard keyboard;
    public final TerminalView view;
    public final Runnable runnable;

    public KeyboardLayoutListener(TerminalWindow2 terminal, final ZalbeVelKeyboard keyboard,
                                  final TerminalView view, final Runnable runnable)
    {
        this.terminal = terminal;
        this.keyboard = keyboard;
        this.view = view;
        this.runnable = runnable;
    }

    @Override
    public void onGlobalLayout()
    {
        // Layout passes that leave the height at 0 are ignored, and the listener stays registered
        // for the next pass.
        if (keyboard.getHeight() > 0) {
            keyboard.post(terminal.new KeyboardReadyTask(view, runnable));
            keyboard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
