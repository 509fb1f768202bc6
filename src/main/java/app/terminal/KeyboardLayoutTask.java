/*
 * Sizes the keyboard container and loads the keyboards for the current process, with one recovery
 * attempt. A null retry does nothing, and retry false tries once. With retry true, a failed load
 * reports the keyboard config error, reloads the process's keyboard config and style cache entry,
 * resizes the keyboard and tries once more with retry false, so at most two loads run.
 */
package app.terminal;

import android.widget.RelativeLayout;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;

import keyboard.style.StyleCache;
import logging.Logger2;

@SuppressWarnings({"WeakerAccess", "squid:S00101", "squid:ClassVariableVisibilityCheck"})
public final class KeyboardLayoutTask implements Runnable
{
    public final Boolean retry;
    public final TerminalWindow2 terminal;
    public final boolean fixedHeight;
    public final RelativeLayout layout;
    public final ZalbeVelKeyboard keyboard;
    public final ZalbeVelKeyboard.KeyboardType keyboardType;

    public KeyboardLayoutTask(TerminalWindow2 terminal, Boolean retry, boolean fixedHeight,
                              RelativeLayout layout, ZalbeVelKeyboard keyboard, ZalbeVelKeyboard.KeyboardType keyboardType)
    {
        this.terminal = terminal;
        this.retry = retry;
        this.fixedHeight = fixedHeight;
        this.layout = layout;
        this.keyboard = keyboard;
        this.keyboardType = keyboardType;
    }

    @Override
    public void run()
    {
        Boolean retry = this.retry;
        while (true) {
            if (retry == null) {
                return;
            }
            // Fixed height comes from buildKeyboardLayoutParams(false); otherwise it is a share of
            // the content view, e.g. a 1200 px content view with keyboardScale 0.4 gives 480 px,
            // the cast dropping any fraction.
            int kbHeight = (fixedHeight)
                    ? terminal.buildKeyboardLayoutParams(false)
                    : (int)(terminal.contentView.getHeight() * terminal.currentProcess.keyboardScale);
            layout.getLayoutParams().height = kbHeight;
            if (keyboard.loadKeyboards(terminal, keyboardType, terminal.getTerminalHeight(), kbHeight)) {
                // On success the keyboard is made fixed only when the process hides the cursor.
                keyboard.setFixedKeyboard(!terminal.currentProcess.showCursor);
                return;
            }
            if (!retry) {
                break;
            }
            terminal.api.logError("TerminalWindow", terminal.getString(R.string.error_keyboard_config));
            Logger2.showToast(
                    terminal,
                    terminal.getString(R.string.error_keyboard_config),
                    1, 2, 17);
            terminal.currentProcess.loadKeyboardConfig(terminal, true);
            // drop the cached entries of the current keyboard and load it again
            StyleCache store = StyleCache.instance;
            store.entries.remove(store.currentId);
            store.pendingEntries.remove(store.currentId);
            store.jsonStyles.remove(store.currentId);
            store.selectCache(terminal.currentProcess.sessionId);
            terminal.currentProcess.updateKeyboardSize(true);
            // Setting retry to false here makes a second failure reach the break instead of
            // looping again.
            retry = Boolean.FALSE;
        }
    }
}
