package actionbar;

import android.view.MotionEvent;
import android.view.View;

// Holding the menu button for 1700 ms opens the alternate menu instead of the normal click
public final class LongPressTouchListener implements View.OnTouchListener {

    public final ActionBarMenu owner;

    @Override
    public final boolean onTouch(View menuButton, MotionEvent motionEvent) {
        ActionBarMenu bar = this.owner;
        long lastDownTime = bar.lastDownTime;
        Runnable longPress = bar.longPressRunnable;
        View button = bar.menuButton;
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; a cancel drops the pending long press, and
        // every other action returns false.
        if (action != 0) {
            boolean consume = true;
            if (action != 1) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    button.removeCallbacks(longPress);
                }
                return false;
            }
            // A release before 1700 ms cancels the pending long press so the click runs; a later
            // release is consumed and no click follows.
            if (System.currentTimeMillis() - lastDownTime < 1700) {
                button.removeCallbacks(longPress);
                return false;
            }
            return consume;
        }
        bar.lastDownTime = System.currentTimeMillis();
        // Returning false lets the click listener still see this press.
        button.postDelayed(longPress, 1700);
        return false;
    }

    public LongPressTouchListener(ActionBarMenu bar) {
        this.owner = bar;
    }
}
