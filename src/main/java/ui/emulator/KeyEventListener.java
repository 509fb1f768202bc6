/*
 * Routes key events by kind: kind 0 forwards every event to the keyboard configuration screen's
 * key listener and consumes it, while any other kind treats the target as a Button.
 */
package ui.emulator;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalbevel.emulator.menu_test.ActivityKeyboardConfig;

public final class KeyEventListener implements View.OnKeyListener {
    public final int kind;
    public final KeyEvent.Callback target;

    @Override public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (kind) {
            case 0:
                ((ActivityKeyboardConfig) target).keyListener.onSendKey(keyEvent, false);
                return true;

            default:
                Button button = (Button) target;
                // Only the down action of Enter clicks the button, so one press gives one click;
                // returning false leaves the key for the view's own handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            button.performClick();
                    }
                }
                return false;
        }
    }

    public KeyEventListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
