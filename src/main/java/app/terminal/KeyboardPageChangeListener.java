package app.terminal;

import androidx.viewpager.widget.ViewPager;

import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;

@SuppressWarnings({"WeakerAccess", "squid:ClassVariableVisibilityCheck"})
public final class KeyboardPageChangeListener implements ViewPager.OnPageChangeListener
{
    public final TerminalWindow2 terminal;

    public KeyboardPageChangeListener(TerminalWindow2 terminal)
    {
        this.terminal = terminal;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // The first call only sets pagerReady. Later calls report the position.
        if (terminal.pagerReady) {
            TerminalView view = terminal.viewMap.getView(terminal.currentProcess);
            if (view == null) {
                return;
            }
            ZalbeVelKeyboard keyboard = view.getKeyboard();
            // Position 0 and the position at getCount() - 1 and above are not reported, and the reported
            // index is shifted by one. Example: if getCount() returns 5, positions 1 to 3 send 0 to 2.
            if ((position != 0) && (position < keyboard.getAdapter().getCount() - 1)) {
                terminal.api.sendKbdSelByUsr(position - 1);
            }
        } else {
            terminal.pagerReady = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels)
    {
    }
}
