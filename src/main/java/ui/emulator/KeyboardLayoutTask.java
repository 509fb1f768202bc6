/*
 * Lays out the keyboard screen as a chain of runnables, each posting the next. Kind 0 sizes the
 * keyboards area, kind 1 places the additional keyboard, and kind 2 splits the width between the
 * test output and the side keyboard holder and places the main keyboard holder. Each step posts
 * the next to the view whose params it just changed, so the steps run one after another on the UI
 * thread rather than in one pass. The chain ends by posting KeyboardTask kind 3.
 */
package ui.emulator;

import android.view.View;
import android.widget.RelativeLayout;

import com.zalbevel.emulator.R;
import com.zalbevel.emulator.menu_test.ActivityKeyboard;

import config.ProcessSession;

public final class KeyboardLayoutTask implements Runnable {
    public final int kind;
    public final ActivityKeyboard activity;
    public final int index; public final boolean visible; public final ProcessSession process;

    @Override public void run() {
        switch (kind) {
            case 0:
                int width;
                int height;
                // With no additional keyboard in this slot, the area takes the whole or remaining
                // width and gets no height of its own.
                if (activity.keyboardViews[index] == null) {
                    width = activity.keyboardsWidth;
                    if (visible) {
                        // With keyboardsWidth 1000 and a 300-wide side keyboard the width becomes
                        // 700. This reads the slot of process.sessionId, not index.
                        width -= activity.keyboards[process.sessionId].getWidth();
                    }
                    height = 0;
                } else {
                    // Otherwise the area copies the additional keyboard's measured size, which is
                    // 0 by 0 until that view has been laid out.
                    width = activity.keyboardViews[index].getWidth();
                    height = activity.keyboardViews[index].getHeight();
                }

                RelativeLayout.LayoutParams keyboardsParams = (RelativeLayout.LayoutParams) activity.keyboardsView.getLayoutParams();
                // When visible, keyboards[index] sits in the side holder, so only the additional
                // keyboard's height counts; otherwise that keyboard's height is added, e.g. 200
                // plus 540 gives 740.
                if (visible) {
                    keyboardsParams.height = height;
                } else {
                    keyboardsParams.height = height + activity.keyboards[index].getHeight();
                }
                keyboardsParams.width = width;
                activity.keyboardsView.setLayoutParams(keyboardsParams);
                // Hands off to kind 1; the (visible, process, index) argument order is what
                // selects it.
                activity.keyboardsView.post(new KeyboardLayoutTask(activity, visible, process, index));
                break;

            case 1:

                RelativeLayout.LayoutParams additionalParams;
                if (visible) {
                    // The height is additionalKeyboardHeight, 18% of the main view height
                    // as set in KeyboardTask.
                    additionalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.additionalKeyboardHeight);
                    additionalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    // The additional keyboard spans from the parent's start edge when the sensor
                    // is ignored or a locked screen uses a landscape keyboard; otherwise it ends
                    // where the side keyboard holder starts.
                    if (activity.settings.ignoreSensor || (activity.settings.locked && process.landscapeKeyboard)) {
                        additionalParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    } else {
                        additionalParams.addRule(RelativeLayout.START_OF, R.id.side_keyboard_holder);
                    }
                    activity.keyboardsView.setLayoutParams(additionalParams);

                    // The fresh params went to keyboardsView; the variable is then reused for the
                    // additional keyboard's own params, dropping the ABOVE rule the other branch
                    // adds.
                    additionalParams = (RelativeLayout.LayoutParams) activity.additionalKeyboard.getLayoutParams();
                    additionalParams.removeRule(RelativeLayout.ABOVE);
                } else {
                    // Without a side keyboard the additional keyboard is unpinned from the
                    // parent's top and bottom and placed above the main keyboard.
                    additionalParams = (RelativeLayout.LayoutParams) activity.additionalKeyboard.getLayoutParams();
                    additionalParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    additionalParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    additionalParams.addRule(RelativeLayout.ABOVE, R.id.mainKeyboard);

                    int marginStart = 0;
                    int marginEnd = 0;
                    // Only in portrait with the sensor ignored does it get a start margin, equal
                    // to the width of the keyboard at slot index; every other case leaves all four
                    // margins at 0.
                    if (!activity.settings.landscape) {
                        if (activity.settings.ignoreSensor) {
                            marginStart = activity.keyboards[index].getWidth();
                        } else {
                            marginStart = 0;
                        }
                        marginEnd = 0;
                    }
                    int marginTop = 0;
                    int marginBottom = 0;

                    additionalParams.height = activity.additionalKeyboardHeight;
                    additionalParams.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                }
                activity.additionalKeyboard.setLayoutParams(additionalParams);
                // Hands off to kind 2 through the (visible, index, process) constructor.
                activity.additionalKeyboard.post(new KeyboardLayoutTask(activity, visible, index, process));
                break;

            default:

                RelativeLayout.LayoutParams testParams = (RelativeLayout.LayoutParams) activity.testOutput.getLayoutParams();
                RelativeLayout.LayoutParams sideParams = (RelativeLayout.LayoutParams) activity.sideKeyboardHolder.getLayoutParams();

                if (visible) {
                    // The test output and the side holder split keyboardsWidth: 1000 and a 300-wide
                    // keyboard give 700 and 300.
                    activity.sideKeyboardHolder.setVisibility(View.VISIBLE);
                    testParams.width = activity.keyboardsWidth - activity.keyboards[index].getWidth();
                    sideParams.width = activity.keyboards[index].getWidth();

                    // Both edge rules are removed before one is added back, so switching sides
                    // never leaves the holder aligned to both edges.
                    sideParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    sideParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    // When isActionBarOnLeft is true, or a locked screen uses a landscape
                    // keyboard, the side keyboard goes to the end edge and the test output ends at
                    // the action bar. Otherwise the side keyboard takes the start edge.
                    if (activity.profile.isActionBarOnLeft() || (activity.settings.locked &&
                                                                 process.landscapeKeyboard)) {
                        testParams.addRule(RelativeLayout.START_OF, R.id.actionbar);
                        sideParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    } else {
                        testParams.addRule(RelativeLayout.START_OF, R.id.side_keyboard_holder);
                        sideParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    }
                } else {
                    // Without a side keyboard the holder leaves the layout entirely and the test
                    // output gets the full keyboardsWidth.
                    activity.sideKeyboardHolder.setVisibility(View.GONE);
                    testParams.width = activity.keyboardsWidth;
                    sideParams.width = 0;
                }

                activity.testOutput.setLayoutParams(testParams);
                activity.sideKeyboardHolder.setLayoutParams(sideParams);
                // Ends the chain: KeyboardTask kind 3, posted with a 333 ms delay, makes the
                // additional keyboard visible.
                activity.sideKeyboardHolder.postDelayed(new KeyboardTask(activity, 3), 333);

                RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) activity.mainKeyboardHolder.getLayoutParams();
                // This runs in both branches: the main holder takes the height of the keyboard at
                // slot index and is pinned to the bottom, even when that keyboard sits in the side
                // holder.
                mainParams.height = activity.keyboards[index].getHeight();
                mainParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                activity.mainKeyboardHolder.setLayoutParams(mainParams);
                break;
        }
    }

    /**
     * The argument order (index, visible, process) gives kind 0, the first step of the chain.
     */
    public KeyboardLayoutTask(ActivityKeyboard activity, int index, boolean visible, ProcessSession process) {
        this.kind = 0;
        this.activity = activity;
        this.index = index;
        this.visible = visible;
        this.process = process;
    }

    public KeyboardLayoutTask(ActivityKeyboard activity, boolean visible, ProcessSession process, int index) {
        this.kind = 1;
        this.activity = activity;
        this.visible = visible;
        this.process = process;
        this.index = index;
    }

    public KeyboardLayoutTask(ActivityKeyboard activity, boolean visible, int index, ProcessSession process) {
        this.kind = 2;
        this.activity = activity;
        this.visible = visible;
        this.index = index;
        this.process = process;
    }
}
