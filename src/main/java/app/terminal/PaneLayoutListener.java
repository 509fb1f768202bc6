/*
 * One-shot global layout listener: on its first layout pass it applies the pager's stored layout
 * params and the terminal's keyboard params to the pane, then posts task code 17 to the terminal's
 * handler 399 ms later.
 */
package app.terminal;

import android.view.ViewTreeObserver;

import app.connection.TaskRunner;

public final class PaneLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TerminalWindow2.LayoutUpdater holder;

    public PaneLayoutListener(TerminalWindow2.LayoutUpdater holder) {
        this.holder = holder;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first keeps later layout passes from reapplying the params and posting
        // the task again.
        holder.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        holder.terminal.viewPager.setLayoutParams(holder.layoutParams);
        holder.terminal.paneView.setLayoutParams(holder.terminal.buildKeyboardLayoutParams());

        TaskRunner task = new TaskRunner(this, 17);
        holder.terminal.handler.postDelayed(task, 399);
    }
}
