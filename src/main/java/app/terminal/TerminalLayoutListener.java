/*
 * Starts the terminal's service binding after the root view's first layout pass. It detaches
 * itself right away so later passes do nothing. It takes the first child of the pager holder's
 * container as keyboardRoot, or null when there is no container, and binds ZalbeVelService with
 * BIND_IMPORTANT through the terminal's serviceConnection.
 */
package app.terminal;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zalbevel.emulator.service.ZalbeVelService;

@SuppressWarnings({"WeakerAccess", "squid:ClassVariableVisibilityCheck"})
public final class TerminalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final TerminalWindow2 terminal;

    public TerminalLayoutListener(TerminalWindow2 terminal)
    {
        this.terminal = terminal;
    }

    @Override
    public void onGlobalLayout()
    {
        terminal.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup container = terminal.viewPagerHolder.container;
        terminal.keyboardRoot = (RelativeLayout)(container == null ? null : container.getChildAt(0));
        Intent intent = terminal.serviceIntent = new Intent(terminal, ZalbeVelService.class);
        terminal.bindService(intent, terminal.serviceConnection, Context.BIND_IMPORTANT);
    }
}
