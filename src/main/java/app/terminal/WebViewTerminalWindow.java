/*
 * Extends the terminal window with per-session web views that show HTML widgets. Widget calls
 * saved through saveWidgetEvent go into a blocking queue, and a background WidgetEventThread takes
 * them one at a time and turns each into an EventBus event, batching consecutive attribute sets
 * into one script. Main-thread subscribers then load pages or run JavaScript in the current
 * session's WebViewLayout, switch the pager between terminal page 0 and web page 1, or toggle
 * swiping. Events that arrive before the session's web view exists wait in pendingEvents until a
 * web view is attached, and events whose session is not current are either queued or dropped.
 */
package app.terminal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.connection.TaskRunner;
import app.dialogs.ZalbeVelUtil;
import app.dialogs.TerminalUiRunnable;
import app.dialogs.UiActionTask;
import logging.Logger2;
import com.obvitro.common.LoggerService;
import com.obvitro.common.kotlin.common.CmnFiles;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.configuration.APIErrorMessage;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;
import com.zalbevel.emulator.events.UIEventJSAttribSet;
import com.zalbevel.emulator.events.UIEventWebViewEnable;
import com.zalbevel.emulator.events.UIEventWebViewEvent;
import com.zalbevel.emulator.events.UIEventWebViewSwitch;
import com.zalbevel.emulator.terminal_window.webview_window.WebViewLayout;

import config.HostConnection;
import config.ProcessSession;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewTerminalWindow extends TerminalWindow2 implements ZalbeVelApi.WidgetListener {
    public static final int NONE;

    /**
     * Op codes carried in WidgetEvent.opCode and dispatched by handleWidgetEvent.
     */
    private static final int LOAD_HTML_PAGE = 1;
    private static final int SELECT_SCREEN = 2;
    private static final int SET_ATTRIBUTES = 3;
    private static final int GET_ATTRIBUTES = 4;
    private static final int EXECUTE_JAVASCRIPT = 5;
	
    /**
     * Screen actions for sendWidgetScreenCommand2; through eventWebViewSwitch, SHOW_TELNET selects
     * pager page 0 and SHOW_WIDGET page 1.
     */
    static final public int SHOW_TELNET = 0;
    static final public int SHOW_WIDGET = 1;
    static final private int SWIPE_ENABLE = 2;
    static final private int SWIPE_DISABLE = 3;

    static {
        NONE = 0;
    }

    /**
     * One queued widget call; content and value hold the raw params, either of which may be null.
     */
    public static final class WidgetEvent {
        public int widgetId;
        public int opCode;
        public int screenAction;
        public String content;
        public String value;
    }

    /**
     * Filled by saveWidgetEvent and drained by the event thread; created in onCreate.
     */
    public LinkedBlockingQueue<WidgetEvent> widgetEvents;
    /**
     * Collects SET_ATTRIBUTES scripts until the last event of a consecutive run is handled; empty
     * between batches.
     */
    public String pendingScript;
    /**
     * Set to null by the thread itself when it exits, and replaced with a new thread by
     * eventJSAttribSet.
     */
    public WidgetEventThread eventThread;
    /**
     * Counts page loads in eventWebViewEvent; each load hands the new value to a
     * WebViewSequenceThread.
     */
    public int sequence = 0;
    /**
     * Web view of the current session, or null until one is attached; eventWebViewEvent acts on it
     * only when its session matches.
     */
    public WebViewLayout webViewLayout;
    /** Widget events that came before their web view existed, or for another process. */
    public final ArrayDeque<Object> pendingEvents = new ArrayDeque<>();
    /**
     * Guards pendingEvents, which both the widget event thread and the main thread touch.
     */
    public final Object eventLock = new Object();
	
    /**
     * Takes events one at a time and peeks at the next so SET_ATTRIBUTES runs can be batched; it
     * exits when handleWidgetEvent returns false or when it is interrupted.
     */
    public final class WidgetEventThread extends Thread {

        @Override
        public final void run() {

            Logger2.info("TerminalWindowWebView", "widgets: TreatWidgetEvents - start");

            try {

                while (true) {
                    // Blocks until an event arrives; the interrupt from onDestroy ends the wait.
                    WidgetEvent currentEvent = widgetEvents.take();
                    // The peek finds nothing if the next event has not been saved yet, in which
                    // case a SET_ATTRIBUTES batch is flushed early.
                    WidgetEvent nextEvent = widgetEvents.peek();
                    boolean keepRunning = handleWidgetEvent(WebViewTerminalWindow.this, currentEvent, nextEvent);

                    if (!keepRunning)
                        break;
                }
            } catch (InterruptedException exc) {
                //Ignore
            }

            Logger2.info("TerminalWindowWebView", "widgets: TreatWidgetEvents - end");
            // Clearing the field lets onDestroy skip interrupting a thread that has already ended.
            eventThread = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue is created before the thread starts taking from it.
        widgetEvents = new LinkedBlockingQueue<>();
        // Registered under the API's event lock, the same lock onDestroy uses to unregister.
        synchronized (api.getEventLock()) {
            api.widgetListener = this;
        }
        eventThread = new WidgetEventThread();
        eventThread.start();
        pendingScript = "";
    }
	
    @Override
    public TerminalView addTerminalView(ProcessSession process) {
        TerminalView view = super.addTerminalView(process);
        // Shows only the new view's web view and hides every other, so one session's widget page
        // is visible at a time.
        for (TerminalView other : viewMap.views) {
            if (other.getWebViewWindow() != null) {
                other.getWebViewWindow().setVisibility(other == view ? View.VISIBLE : View.GONE);
            }
        }
        // The newly added view becomes the web target, and queued events are posted once it has a
        // web view.
        webViewLayout = view.getWebViewWindow();
        if (webViewLayout != null) postPendingEvents();
        return view;
    }

    /**
     * Each host gets its web view on the pager's second page when it connects.
     */
    @Override
    public void connectToHost(HostConnection host, boolean force) {
        TerminalView view = viewMap.getView(host.session);
        // A web view is built once per terminal view and only after the pager has created its
        // pages, because it goes into the container's second child.
        if (view != null && view.getWebViewWindow() == null && viewPagerHolder.container != null) {
            WebViewLayout layout = new WebViewLayout(this, service, host);
            ((ViewGroup) viewPagerHolder.container.getChildAt(1)).addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            view.setWebViewWindow(layout);
            // Only the current session's layout becomes webViewLayout, so queued events are
            // flushed only for it.
            if (host.session == currentProcess) {
                webViewLayout = layout;
                postPendingEvents();
            }
        }
        super.connectToHost(host, force);
    }

    /**
     * Reposts every queued event to EventBus in arrival order; subscribers check the session
     * again, and eventWebViewEvent may queue an event again if no web view is set.
     */
    public final void postPendingEvents() {
        synchronized (eventLock) {
            while (!pendingEvents.isEmpty()) {
                EventBus.getDefault().post(pendingEvents.pollFirst());
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The interrupt unblocks take() and ends the thread's loop.
        if (eventThread != null) {
            eventThread.interrupt();
        }

        synchronized (api.getEventLock()) {
            api.widgetListener = null;
        }
        widgetEvents.clear();

        super.onDestroy();
    }

    // Returns whether the event thread should keep taking events from the queue
    public static boolean handleWidgetEvent(final WebViewTerminalWindow self, final WidgetEvent event, final WidgetEvent nextEvent) {

        // Defaults to false, so LOAD_HTML_PAGE and the final SET_ATTRIBUTES of a run stop the
        // thread until eventJSAttribSet starts a new one.
        boolean keepRunning = false;
		
		// Locking the window serializes handling with the synchronized saveWidgetEvent, so saves
		// wait while an event, including a page download, is handled.
		synchronized (self) {
            switch (event.opCode) {
                case LOAD_HTML_PAGE:
                    Logger2.info("TerminalWindowWebView", "widgets: onWidgetEvent(): LOAD_HTML_PAGE");
                    // The page download inside runs on this thread, so no further events are
                    // handled until it finishes.
                    self.requestLoadHtmlPage2(event.widgetId, event.screenAction, event.content, event.value);
                    break;

                case SELECT_SCREEN:
                    self.api.logToFile("TerminalWindowWebView", "widgets: onWidgetEvent(): SELECT_SCREEN: " + event.widgetId + " / " + event.screenAction);
                    self.sendWidgetScreenCommand2(event.widgetId, event.screenAction);
                    keepRunning = true;
                    break;

                case SET_ATTRIBUTES:
                    ZalbeVelUtil.logToZalbeVel("TerminalWindowWebView", "widgets: onWidgetEvent(): SET_ATTRIBUTES: param 1/2: %s / %s", event.content, event.value);

                    // Both params are escaped into single-quoted JavaScript string literals; for
                    // example, content a'b becomes 'a\'b'.
                    String script = "window.ZalbeVel.setAttributes( '" + jsString(event.content) + "', '" + jsString(event.value) + "');";

                    // Batch consecutive SET_ATTRIBUTES events into one script
                    if (nextEvent != null && nextEvent.opCode == SET_ATTRIBUTES) {
                        // Example: three consecutive SET_ATTRIBUTES events append two lines here,
                        // and the third then sends all three scripts followed by the attributesSet
                        // call.
                        self.pendingScript = self.pendingScript + script + "\n";
                        keepRunning = true;
                        break;
                    }

                    // For a lone event the script is joined directly to the attributesSet call,
                    // which still parses because the script ends in a semicolon.
                    if (self.pendingScript.isEmpty()) {
                        self.pendingScript = script;
                    } else {
                        self.pendingScript = self.pendingScript + script + "\n";
                    }
                    self.pendingScript = self.pendingScript + "zalbevel.attributesSet();\n";

                    self.api.logToFile("TerminalWindowWebView", "widgets: onWidgetEvent(): SET_ATTRIBUTES: sending: " + self.pendingScript);
                    UIEventWebViewEvent uiEvent = new UIEventWebViewEvent(
                            event.widgetId,
                            self.pendingScript,
                            null,
                            true,
                            false
                    );

                    EventBus.getDefault().post(uiEvent);
                    // Reset so the next batch starts empty; keepRunning stays false, so the thread
                    // exits here.
                    self.pendingScript = "";
                    break;

                case EXECUTE_JAVASCRIPT:
                    self.api.logToFile("TerminalWindowWebView", "widgets: onWidgetEvent(): EXECUTE_JAVASCRIPT");

                    // The content is passed unescaped, as the script to run.
                    uiEvent = new UIEventWebViewEvent(
                            event.widgetId,
                            event.content,
                            null,
                            true,
                            false
                    );
                    EventBus.getDefault().post(uiEvent);
                    keepRunning = true;
                    break;

                case GET_ATTRIBUTES:
                    self.api.logToFile("TerminalWindowWebView", "widgets: onWidgetEvent(): GET_ATTRIBUTES");

                    script = "window.ZalbeVel.getAttributes( '" + jsString(event.content) + "', '" + jsString(event.value) + "');";
                    uiEvent = new UIEventWebViewEvent(
                            event.widgetId,
                            script,
                            null,
                            true,
                            true
                    );
                    EventBus.getDefault().post(uiEvent);
                    keepRunning = true;
                    break;

                default:
                    self.api.logInfo("TerminalWindowWebView", "widgets: onWidgetEvent(): Unknown event opCode: " + event.opCode);
                    keepRunning = true;
                    break;
            }
        }
		
		return keepRunning;
	}

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String jsString(String value) {
        // Null becomes the text null, so the surrounding quotes yield the JavaScript string
        // 'null', not a null value.
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * The log line shows at most 35 chars of each param; either may be null (the engine's null strings).
     */
    public final synchronized void saveWidgetEvent(int widgetId, int opCode, int screenAction, String param1, String param2) {

        LoggerService.d("TerminalWindowWebView", "widgets: saving event: " + widgetId + ": " + opCode + ": " + head(param1) + " / " + head(param2));

        WidgetEvent item = new WidgetEvent();
        item.widgetId = widgetId;
        item.opCode = opCode;
        item.screenAction = screenAction;
        item.content = param1;
        item.value = param2;

        // Adding to the unbounded queue does not block; the event thread picks the event up with
        // take().
        widgetEvents.add(item);
    }

    private static String head(String param) {
        // A 50-char param is cut to its first 35 chars; null stays null and is logged as the text
        // null.
        return param == null ? null : param.substring(0, Math.min(param.length(), 35));
    }

    /**
     * Runs on the widget event thread and blocks it while a URL page is fetched; an empty page
     * queues an API error instead of a load.
     */
    public final void requestLoadHtmlPage2(int widgetId, int urlType, String param1, String param2) {
		
        // param1 is the url (urlType 1) or the HTML text, param2 the base url
        String url;
		String baseUrl;

        // param1 must be non-null here; the log shows at most its first 70 chars.
        Logger2.info("TerminalWindowWebView", "widgets: requestLoadHtmlPage(): " + widgetId + " -> " + param1.substring(0, Math.min(param1.length(), 70)));
		
        if (urlType == 1)
        {
            url = param1;
            baseUrl = param2;

            if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("file://")) {
				url = "file://" + url;
            }
			
            if (TextUtils.isEmpty(baseUrl)) {
                if (TextUtils.isEmpty(url)) {
                    api.logInfo("TerminalWindowWebView", "Widget has no url");
                    return;
                }
				
                int lastSlash = url.trim().lastIndexOf("/");
                if (lastSlash > 9) {
                    baseUrl = url.trim().substring(0, lastSlash + 1);
                } else {
                    baseUrl = url;
                }
            }

            api.logToFile("TerminalWindowWebView", "LOAD_HTML_PAGE, download file...");

            StringBuilder htmlContent = new StringBuilder("");

            // Fetch the page content on a separate thread and wait for it
            TerminalUiRunnable task = new TerminalUiRunnable(this, url, htmlContent, 3);
            Thread thread = new Thread(task);

            try {
                thread.start();
                thread.join();
            } catch (InterruptedException e) {
                //ignore
            }

            // An empty result is reported below as an API error rather than loaded.
            param1 = htmlContent.toString();
        }
		else
		{
            baseUrl = param2;

            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = CmnFiles.Companion.getBaseDir();
            }

            api.logToFile("TerminalWindowWebView", "LOAD_HTML_PAGE - text received, download skipped...");
		}
		
		
		baseUrl = baseUrl.trim();

        if (!baseUrl.startsWith("https://") && !baseUrl.startsWith("http://") && !baseUrl.startsWith("file://")) {
			baseUrl = "file://" + baseUrl;
        }

        if (!baseUrl.endsWith("/")) baseUrl = baseUrl + "/";
		
		
		// Instead of a blank page being loaded, an error for this widget id is queued on the
		// service.
		if (param1.isEmpty())  {
			APIErrorMessage err = new APIErrorMessage(widgetId, 2, 2, 35, appSettings.getString(157), 0);
			service.enqueueErrorMessage(err);
            return;
		}

        // ##script## is filled in with TinyWidgets.js or ZalbeVel.js. zalbevel.pageLoaded() runs
        // once the document is ready.
        String scriptTag = "<script src=\"file://" + ZalbeVelUtil.getApplicationDir() + "jquery.slim.min.js\"></script>" +
                           "<script src=\"file:///sdcard/ZalbeVel/Application/##script##\"></script>" +
                           "<script>$( document ).ready(function() { zalbevel.pageLoaded();});</script>";

        String htmlCode;

        // The TinyWidgets marker is checked first. A page with both markers gets only the
        // TinyWidgets scripts, and its ZalbeVel marker stays in place.
        if (param1.contains("<!--TinyWidgets-->"))
        {
            scriptTag = scriptTag.replace("##script##", "TinyWidgets.js");
            // Replacing the tail oaded(); appends a tinyInit() call after zalbevel.pageLoaded() in
            // the ready handler, and tinyInit runs only if the page defines it.
            scriptTag = scriptTag.replace("oaded();", "oaded();if (typeof tinyInit === \"function\") { tinyInit(); }");

            htmlCode = param1.replace("<!--TinyWidgets-->", scriptTag);
        }

        else {
            // Without either marker no scripts are injected; any case of </body> is only rewritten
            // to lower case.
            if (!param1.contains("<!--TellNext-->")) {
                htmlCode = param1.replaceAll("(?i)</body>", "</body>");
            } else {
                scriptTag = scriptTag.replace("##script##", "ZalbeVel.js");
                htmlCode = param1.replace("<!--TellNext-->", scriptTag);
            }
        }

        UIEventWebViewEvent uiEvent = new UIEventWebViewEvent(
                widgetId,
                htmlCode,
                baseUrl,
                false,
                false
        );
        // Marked as content, so eventWebViewEvent calls loadHtmlContent with this HTML and base
        // URL instead of loading a URL.
        uiEvent.markLoadContent();
        EventBus.getDefault().post(uiEvent);
    }

    /**
     * Builds a switch or swipe event for the screen action; it is posted to the handler when the
     * service's current host is the current session and is queued in pendingEvents otherwise.
     */
    public final void sendWidgetScreenCommand2(int widgetId, int screenAction) {

        Object uiEvent = null;

        boolean isCurrentProcess = true;

        // With no current host, the event is treated as belonging to the current process.
        HostConnection connection = service.currentHost;
        if (connection != null && connection.session.sessionId != currentProcess.sessionId) {
            isCurrentProcess = false;
        }

        switch (screenAction) {
            case SHOW_TELNET:
                api.logToFile("TerminalWindowWebView", "widget: screens: sendWidgetScreenCommand(): SHOW_TELNET: " + currentProcess);
                uiEvent = new UIEventWebViewSwitch(widgetId, true);

                if (isCurrentProcess) {
                    api.logInfo("TerminalWindowWebView", "eventWebViewSwitch: isTerminalViewVisible: #3: " + currentProcess + " --> " + currentProcess.settings.terminalVisible);
                    currentProcess.settings.terminalVisible = true;
                }
                break;

            case SHOW_WIDGET:
                api.logToFile("TerminalWindowWebView", "widget: screens: sendWidgetScreenCommand(): SHOW_WIDGET: " + currentProcess);
                uiEvent = new UIEventWebViewSwitch(widgetId, false);

                if (isCurrentProcess) {
                    api.logInfo("TerminalWindowWebView", "eventWebViewSwitch: isTerminalViewVisible: #2: " + currentProcess + " --> " + currentProcess.settings.terminalVisible);
                    currentProcess.settings.terminalVisible = false;
                }

                break;

            case SWIPE_ENABLE:
                api.logToFile("TerminalWindowWebView", "widget: screens: sendWidgetScreenCommand(): SWIPE_ENABLE: " + currentProcess);
                uiEvent = new UIEventWebViewEnable(widgetId, true);
                break;

            case SWIPE_DISABLE:
                api.logToFile("TerminalWindowWebView", "widget: screens: sendWidgetScreenCommand(): SWIPE_DISABLE: " + currentProcess);
                uiEvent = new UIEventWebViewEnable(widgetId, false);
                break;

            // Unknown actions leave uiEvent null, so nothing is posted or queued.
            default:
                LoggerService.e("TerminalWindowWebView", "screens: sendWidgetScreenCommand(): unknown action: " + screenAction);
                break;
        }

        if (uiEvent != null) {

            if (isCurrentProcess) {
                // Posting hands delivery from the widget event thread to the window's handler
                // after 1 ms.
                handler.postDelayed(new TaskRunner(uiEvent, 20), 1);
            }
            else {
                LoggerService.e("TerminalWindowWebView", "multisession: removeUnusedTerminalWidows(): Widget Event not for current process");
                synchronized (eventLock) {
                    pendingEvents.addLast(uiEvent);
                }
            }

        }
    }
	
    /**
     * Applies a load or script event to webViewLayout only when the event, the current process and
     * the layout all share one session id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventWebViewEvent(final UIEventWebViewEvent event) {
		
        // Expects a non-null first param; the log shows at most 70 chars of it.
        int l = Math.min(event.getParam1().length(), 70);

        api.logToFile("TerminalWindowWebView", "widgets: received eventWebViewEvent: #1: " + event.getParam1().substring(0, l));
		api.logToFile("TerminalWindowWebView", "widgets: received eventWebViewEvent: #2: " + event.getParam2());
        api.logToFile("TerminalWindowWebView", "widgets: received eventWebViewEvent: #3: " + event.isReturnValue());

        if (event.getProcess() == currentProcess.sessionId && webViewLayout != null && currentProcess.sessionId == webViewLayout.hostConnection.sessionId) {

            if (event.isExecuteJavaScript()) {
				api.logToFile("TerminalWindowWebView", "widgets: eventWebViewEvent(): load JavaScript");
                // Script runs return here and skip the sequence counter below.
                webViewLayout.executeJavascript(event.getParam1(), event.isReturnValue());
                return;
            }
            else {
                if (event.isLoadContent()) {
                    api.logToFile("TerminalWindowWebView", "widgets: eventWebViewEvent(): load new page content");
                    webViewLayout.loadHtmlContent(event.getParam1(), event.getParam2());
                }
				else {
					api.logToFile("TerminalWindowWebView", "widgets: eventWebViewEvent(): load url");
                    webViewLayout.loadWidgetHTMLPage(event.getParam1(), event.getParam2());
                }
            }

            // currSequence equals the incremented field; for example, sequence 4 hands 5 to the
            // thread and leaves the field at 5.
            int currSequence = sequence + 1;
            sequence++;

            WebViewSequenceThread thread = new WebViewSequenceThread(this, currSequence);
            thread.start();
        }
        else {
            // Events for another process are dropped with a warning, not queued.
            if (event.getProcess() != currentProcess.sessionId) {
                LoggerService.e("TerminalWindowWebView", "widgets: warning: processes differ: " + event.getProcess() + " != " + currentProcess.sessionId);
            }
            else {
                // When the process matches but no web view exists yet, the event waits until
                // addTerminalView or connectToHost posts the queue.
                if (webViewLayout == null) {
                    synchronized (eventLock) {
                        pendingEvents.addLast(event);
                    }
                }
                else {
                    // A layout for another session is only logged, and the event is dropped.
                    if (currentProcess.sessionId != webViewLayout.hostConnection.sessionId) {
                        LoggerService.e("TerminalWindowWebView", "widgets: warning: WebView processes differ: " + webViewLayout + " != " + currentProcess.sessionId);
                    }
                }
            }
        }
    }

    /**
     * Starts a fresh event thread to resume queue handling after a page load or attribute flush
     * ended the last one; POSTING delivers this on the poster's thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void eventJSAttribSet(final UIEventJSAttribSet event) {

        LoggerService.d("TerminalWindowWebView", "widgets: eventJSAttribSet()");
        eventThread = new WidgetEventThread();
        eventThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventWebViewEnableDisable(final UIEventWebViewEnable event) {
        // Swipe events for other sessions are ignored.
        if (event.getProcessId() == currentProcess.sessionId) {
            viewPager.setSwipeEnabled(event.isSwipeable());
        }
    }
	
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventWebViewSwitch(final UIEventWebViewSwitch event) {

        boolean showCursor = false;

        api.logToFile("TerminalWindowWebView", "eventWebViewSwitch: " + event.getProcess() + " , " + currentProcess);

        // Switches for other sessions are ignored.
        if (!(event.getProcess() == currentProcess.sessionId)) return;

        TerminalView terminalView = viewMap.getView(currentProcess);
        // If the terminal view is not in the map yet, the same event goes back to the handler with
        // a 113 ms delay rather than being dropped.
        if (terminalView == null) {
            api.logError("TerminalWindowWebView", "eventWebViewSwitch: terminalView NULL, re-posting...");
            handler.postDelayed(new UiActionTask(19, this, event), 113);
            return;
        }

        api.logInfo("TerminalWindowWebView", "eventWebViewSwitch: isTerminalViewVisible: #1: " + currentProcess + " --> " + currentProcess.settings.terminalVisible);
        currentProcess.settings.terminalVisible = event.isShowTerminalWindow();
		
		if (event.isShowTerminalWindow()) {
            api.logToFile("TerminalWindowWebView", "eventWebViewSwitch: SET PAGE: TERMINAL_VIEW");
            viewPager.setCurrentItem(0);

            if (terminalView.getKeyboard() != null) {
                terminalView.getKeyboard().switchAdapter(true);
                ZalbeVelKeyboard keyboard = terminalView.getAdditionalKeyboard();

                if (keyboard != null) {
                    keyboard.switchAdapter(true);
                }

                // The flag is false when the process shows its cursor and either the keyboard is
                // hidden or the virtual keyboard is enabled; for example, showCursor true and
                // keyboardVisible false give false.
                showCursor = !(currentProcess.showCursor && (!currentProcess.keyboardVisible || currentProcess.virtualKeyboardEnabled));
            }
        }
        else {
            api.logToFile("TerminalWindowWebView", "eventWebViewSwitch: SET PAGE: WEB_VIEW");
            viewPager.setCurrentItem(1);

            if (terminalView.getKeyboard() != null) {
                terminalView.getKeyboard().switchAdapter(false);
                ZalbeVelKeyboard keyboard = terminalView.getAdditionalKeyboard();

                if (keyboard != null) {
                    keyboard.switchAdapter(false);
                }

                // On the web page the flag follows the process keyboard's custom widget switch.
                showCursor = currentProcess.process.keyboard.customKeyboardWidget.on;
            }
        }
        // The flag stays false when the terminal view has no keyboard, whichever page is shown.
        actionBar.setKeyboardVisible(showCursor);
    }
	
}
