package app.terminal;

import com.zalbevel.emulator.events.UIEventJSAttribSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Waits for a widget page to finish loading, then lets the widget events queued behind it run.
 * A newer page load makes this one stand down.
 */
public final class WebViewSequenceThread extends Thread {
    public final WebViewTerminalWindow window;
    public final int sequence;

    public WebViewSequenceThread(WebViewTerminalWindow window, int sequence) {
        this.window = window;
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        try {
            while (window.sequence == sequence && !window.webViewLayout.webView.pageLoaded) {
                sleep(50);
            }
        } catch (InterruptedException e) {
            return;
        }
        if (window.sequence == sequence) {
            EventBus.getDefault().post(new UIEventJSAttribSet());
        }
    }
}
