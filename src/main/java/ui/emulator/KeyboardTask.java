/*
 * Runs the setup of the keyboard test screen as posted steps chosen by kind. Kind 0 calls the
 * activity's init, kind 1 measures the views and builds one keyboard per session, kind 2 finishes
 * setup, and any other kind shows the additional keyboard. Kind 1 reads measured sizes, so it
 * needs a layout pass first. It posts a KeyboardAddTask for each session and then kind 2, all on
 * the main keyboard holder with the same 151 ms delay, so kind 2 is posted last.
 */
package ui.emulator;

import org.greenrobot.eventbus.EventBus;
import android.view.View;
import android.widget.FrameLayout;

import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;
import com.zalbevel.emulator.menu_test.ActivityKeyboard;

import config.ProcessSession;
import app.keyboard.ScalingKeyboardView;
import keyboard.style.StyleCache;
import logging.Logger2;

/**
 * Setup and layout steps of {@link ActivityKeyboard}, selected by kind.
 */
public final class KeyboardTask implements Runnable {
    public final int kind;
    public final ActivityKeyboard activity;

    public KeyboardTask(ActivityKeyboard activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public void run() {
        switch (kind) {
            case 0: {
                activity.init();
                break;
            }

            case 1: {
                activity.additionalKeyboardHeight = (int) ((float) activity.mainView.getHeight() * 0.18f); // 18% of the height
                activity.keyboardsWidth = activity.keyboardsView.getWidth();

                int count = activity.profile.getPageCount();

                for (int sessionIndex = 0; sessionIndex < count; sessionIndex++) {
                    StyleCache.instance.selectCache(sessionIndex);
                    Logger2.logDebug("ActivityKeyboard", "change process: ***: " + sessionIndex);
                    ProcessSession process = activity.profile.getPage(sessionIndex);
                    // A session whose page is null is skipped and its keyboards slot stays unset.
                    if (process == null) {
                        continue;
                    }

                    // A session gets a side keyboard only in landscape and only when it uses the
                    // virtual keyboard; the same flag goes to KeyboardAddTask.
                    boolean landscapeKeys = activity.settings.landscape && process.useVirtualKeyboard;
                    ZalbeVelKeyboard keyboardView;
                    FrameLayout.LayoutParams param;

                    int kWidth, kHeight;
                    if (landscapeKeys) {
                        keyboardView = new ScalingKeyboardView(activity, process);
                        // The side keyboard is 30% of the keyboards width at the side holder's
                        // full height, e.g. 1080 wide gives 324.
                        kWidth = (int) ((float) activity.keyboardsWidth * 0.3f);
                        kHeight = activity.sideKeyboardHolder.getHeight();
                    } else {
                        keyboardView = new ZalbeVelKeyboard(activity, process);
                        kWidth = activity.keyboardsWidth;
                        // Otherwise the keyboard spans the full width at 30% of the main view
                        // height, e.g. 1920 high gives 576.
                        kHeight = (int) ((float) activity.mainView.getHeight() * 0.3f);
                    }
                    param = new FrameLayout.LayoutParams(kWidth, kHeight);

                    keyboardView.setVisibility(View.INVISIBLE);
                    // Stored at the loop index; KeyboardAddTask later reads this array by
                    // process.sessionId when it subtracts the side keyboard's width.
                    activity.keyboards[sessionIndex] = keyboardView;

                    ZalbeVelKeyboard.KeyboardType type;
                    if (landscapeKeys) {
                        activity.sideKeyboardHolder.addView(keyboardView, param);
                        type = ZalbeVelKeyboard.KeyboardType.NORMAL_LANDSCAPE;
                    } else {
                        activity.mainKeyboardHolder.addView(keyboardView, param);
                        type = ZalbeVelKeyboard.KeyboardType.NORMAL;
                    }
                    // The session's keyboard config is loaded before loadKeyboards is called with
                    // the chosen type and size.
                    process.loadKeyboardConfig(activity, false);
                    keyboardView.loadKeyboards(activity, type, kWidth, kHeight);

                    Runnable task = new KeyboardAddTask(activity, landscapeKeys, process);
                    activity.mainKeyboardHolder.postDelayed(task, 151);
                }

                activity.mainKeyboardHolder.postDelayed(new KeyboardTask(activity, 2), 151);  // continue after the keyboard(s) have been created
                break;
            }

            case 2: {
                // The activity is registered on the default EventBus only in this step, after the
                // keyboard tasks were posted.
                EventBus.getDefault().register(activity);
                activity.loadingView.setVisibility(View.GONE);
                activity.testOutput.setText(activity.settings.getString2(182));

                // Once loading is hidden and the start text is set, keyboard 0 is selected.
                activity.selectKeyboard(0);
                break;
            }

            // Reached as kind 3 from the last KeyboardLayoutTask step, and by any other unknown
            // kind.
            default: {
                activity.additionalKeyboard.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
