package app.licensing;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public final class EnterKeyListener implements View.OnKeyListener {

    public final Button button;

    public EnterKeyListener(Button button) {
        this.button = button;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            button.performClick();
        }
        return false;
    }
}
