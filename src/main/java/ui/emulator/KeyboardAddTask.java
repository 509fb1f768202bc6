/*
 * Runnable whose kind is fixed by the constructor that built it. Kind 0 builds the additional
 * keyboard for one session, sized to the width left beside that session's side keyboard. It stores
 * the keyboard in the activity's keyboardViews slot for the session, or clears the slot when the
 * session hides its keyboard. Kind 1 casts the target to TerminalWindow2 and asks it to connect to
 * the given host.
 */
package ui.emulator;

import android.view.View;
import android.widget.FrameLayout;

import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;
import com.zalbevel.emulator.menu_test.ActivityKeyboard;

import config.HostConnection;
import config.ProcessSession;
import app.dialogs.TerminalActivity;
import keyboard.style.StyleCache;
import app.terminal.TerminalWindow2;
import logging.Logger2;

public final class KeyboardAddTask implements Runnable {
    public final int kind;
    public final TerminalActivity target;
    public final boolean visible; public final Object payload;

    @Override public void run() {
        switch (kind) {
            case 0: {
                ActivityKeyboard activity = (ActivityKeyboard) target;

                final ProcessSession process = (ProcessSession) payload;
                int keyboardWidth = activity.keyboardsWidth;
                // With a side keyboard the additional keyboard gets only the remaining width:
                // keyboardsWidth 1080 minus a 324-wide side keyboard leaves 756.
                if (visible) {
                    keyboardWidth -= activity.keyboards[((ProcessSession) process).sessionId].getWidth();
                }

                Logger2.logDebug("ActivityKeyboard", "change process: ADD: " + process);
                // The style cache is switched to this session before its keyboard is built, as
                // KeyboardTask does for each session in its loop.
                StyleCache.instance.selectCache(process.sessionId);

                int sessionId = process.sessionId;
                // A null slot marks a session without an additional keyboard; KeyboardLayoutTask
                // kind 0 tests that slot to size the keyboards area.
                if (!process.keyboardVisible) {
                    activity.keyboardViews[process.sessionId] = null;
                    break;
                }

                ZalbeVelKeyboard keyboard = new ZalbeVelKeyboard(activity, process);
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, activity.additionalKeyboardHeight);
                // Added invisible at the activity's additional keyboard height; KeyboardTask kind
                // 3 later makes the holding view visible.
                keyboard.setVisibility(View.INVISIBLE);
                activity.additionalKeyboard.addView(keyboard, param);

                keyboard.loadKeyboards(activity, ZalbeVelKeyboard.KeyboardType.ADDITIONAL, keyboardWidth, activity.additionalKeyboardHeight);
                activity.keyboardViews[sessionId] = keyboard;
                break;
            }

            case 1: {
                TerminalActivity activity = target;  // already TerminalWindow2

                HostConnection connection = (HostConnection) payload;
                ((TerminalWindow2) activity).connectToHost(connection, visible);
                break;
            }
        }
    }

    public KeyboardAddTask(ActivityKeyboard activity, boolean landscapeKeys, ProcessSession process) {
        this.kind = 0;
        this.target = activity;
        this.visible = landscapeKeys;
        this.payload = process;
    }

    public KeyboardAddTask(TerminalWindow2 terminal, HostConnection connection, boolean det) {
        this.kind = 1;
        this.target = terminal;
        this.payload = connection;
        this.visible = det;
    }
}
