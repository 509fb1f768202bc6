/*
 * Runs one action on a TerminalView, chosen by the task id given at construction, each time it is
 * executed as a Runnable. Ids 0 and 2 turn off keep-screen-on, 1 sends a key press, 3 reapplies
 * the font and clears the screen, and 4 hides the terminal. Any other id hides the terminal, then
 * drops its pending handler work and its listener, keyboard and web window references.
 */
package app.ui;

import android.view.KeyEvent;

import com.zalbevel.emulator.custom_views.TerminalView;

public final class TerminalViewTask implements Runnable {
    /**
     * Fixed at construction; any value outside 0 to 4, negatives included, selects the teardown
     * branch.
     */
    public final int taskId;
    public final TerminalView terminal;

    @Override
    public final void run() {
        int i = this.taskId;
        TerminalView terminal = this.terminal;
        switch (i) {
            case 0:
                char[] chars = TerminalView.sampleChars;
                terminal.setKeepScreenOn(false);
                break;
            case 1:
                char[] chars2 = TerminalView.sampleChars;
                // A down event (action 0) followed by an up event (action 1) for key code 27,
                // dispatched straight to the view as one press.
                terminal.dispatchKeyEvent(new KeyEvent(0, 27));
                terminal.dispatchKeyEvent(new KeyEvent(1, 27));
                break;
            case 2:
                char[] chars3 = TerminalView.sampleChars;
                terminal.setKeepScreenOn(false);
                break;
            case 3:
                // Reapplies the terminal's current size and font name before clearing the screen.
                terminal.applyFont(terminal.fontSize, terminal.fontName);
                terminal.clearScreen();
                break;
            case 4:
                terminal.hide();
                break;
            default:
                terminal.hide();
                // After hiding, the null token removes every pending callback and message on the
                // terminal's handler, so nothing posted earlier there runs after the references
                // below are released.
                terminal.handler.removeCallbacksAndMessages(null);
                terminal.rawKeyListener = null;
                terminal.keyPressListener = null;
                terminal.clickListener = null;
                terminal.keyboard = null;
                terminal.additionalKeyboard = null;
                terminal.webWindow = null;
                break;
        }
    }

    public TerminalViewTask(TerminalView terminalView, int i) {
        this.taskId = i;
        this.terminal = terminalView;
    }
}
